/*
 * Read-only view type for the field-less Config message.
 */
package com.alrevex.app.stats.command;

import com.google.protobuf.MessageOrBuilder;

/**
 * Declares no accessors because Command builds Config's accessor table with no fields.
 */
public interface ConfigOrBuilder extends MessageOrBuilder {
}
