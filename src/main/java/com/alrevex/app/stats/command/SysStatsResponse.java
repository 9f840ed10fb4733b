/*
 * Holds ten unsigned counters as an immutable protocol buffer message and converts them to and
 * from the protobuf wire format. Values are assigned on the nested Builder, which records in a bit
 * mask which fields were set; buildPartial then copies those fields into a new message. The static
 * PARSER decodes bytes by running Builder.mergeFrom over a CodedInputStream. Encoding writes only
 * non-zero fields, in field-number order, followed by any unknown fields kept from parsing, so a
 * zero and an absent field look the same on the wire. Encoded size and hash code are cached after
 * first use, because the shown code never changes a built message.
 */
package com.alrevex.app.stats.command;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Unsigned wire values are held in signed Java types: the uint32 fields in int and the uint64
 * fields in long. A large value therefore reads back negative. For example, a uint32 of
 * 3,000,000,000 is returned by its getter as -1,294,967,296, while still encoding as the original
 * unsigned number.
 */
public final class SysStatsResponse extends GeneratedMessageV3 implements SysStatsResponseOrBuilder {

    private static final long serialVersionUID = 0;

    /**
     * Called only from Builder.buildPartial. The base constructor takes over the builder's unknown
     * fields, and buildPartial0 fills in the counters afterwards.
     */
    private SysStatsResponse(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance, so every counter keeps its 0 initializer.
     */
    private SysStatsResponse() {
    }

    /**
     * The base class calls this hook when it needs a blank instance; the parameter exists only to
     * select this overload.
     */
    @Override
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new SysStatsResponse();
    }

    /**
     * hashCode also mixes this descriptor in, so a different message type holding the same numbers
     * hashes differently.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return Command.internal_static_xray_app_stats_command_SysStatsResponse_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
     * on first use and reuses them afterwards.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Command.internal_static_xray_app_stats_command_SysStatsResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(SysStatsResponse.class, SysStatsResponse.Builder.class);
    }

    /**
     * Each field-number constant matches the number used in writeTo, getSerializedSize and the
     * parse switch, and hashCode mixes it in. Changing one without the others would break round
     * trips.
     */
    public static final int NUMGOROUTINE_FIELD_NUMBER = 1;
    private int numGoroutine_ = 0;

    /** <code>uint32 NumGoroutine = 1;</code> */
    public int getNumGoroutine() {
        // Returns 0 both when the field was missing from the parsed bytes and when it was sent as
        // an explicit 0.
        return numGoroutine_;
    }

    public static final int NUMGC_FIELD_NUMBER = 2;
    private int numGC_ = 0;

    /** <code>uint32 NumGC = 2;</code> */
    public int getNumGC() {
        return numGC_;
    }

    public static final int ALLOC_FIELD_NUMBER = 3;
    private long alloc_ = 0L;

    /** <code>uint64 Alloc = 3;</code> */
    public long getAlloc() {
        return alloc_;
    }

    public static final int TOTALALLOC_FIELD_NUMBER = 4;
    private long totalAlloc_ = 0L;

    /** <code>uint64 TotalAlloc = 4;</code> */
    public long getTotalAlloc() {
        return totalAlloc_;
    }

    public static final int SYS_FIELD_NUMBER = 5;
    private long sys_ = 0L;

    /** <code>uint64 Sys = 5;</code> */
    public long getSys() {
        return sys_;
    }

    public static final int MALLOCS_FIELD_NUMBER = 6;
    private long mallocs_ = 0L;

    /** <code>uint64 Mallocs = 6;</code> */
    public long getMallocs() {
        return mallocs_;
    }

    public static final int FREES_FIELD_NUMBER = 7;
    private long frees_ = 0L;

    /** <code>uint64 Frees = 7;</code> */
    public long getFrees() {
        return frees_;
    }

    public static final int LIVEOBJECTS_FIELD_NUMBER = 8;
    private long liveObjects_ = 0L;

    /** <code>uint64 LiveObjects = 8;</code> */
    public long getLiveObjects() {
        return liveObjects_;
    }

    public static final int PAUSETOTALNS_FIELD_NUMBER = 9;
    private long pauseTotalNs_ = 0L;

    /** <code>uint64 PauseTotalNs = 9;</code> */
    public long getPauseTotalNs() {
        return pauseTotalNs_;
    }

    public static final int UPTIME_FIELD_NUMBER = 10;
    private int uptime_ = 0;

    /** <code>uint32 Uptime = 10;</code> */
    public int getUptime() {
        return uptime_;
    }

    /**
     * -1 means not yet checked and 1 means initialized. With no required fields, only -1 and 1
     * ever occur.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // There are no required fields to check, so the first call caches true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Output must be exactly as long as getSerializedSize reports, so the skip-if-zero conditions
     * here and there must change together.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Each field is written as a tag byte followed by a varint. For example, numGoroutine_ = 5
        // writes the bytes 0x08 0x05, and a zero writes nothing at all.
        if (numGoroutine_ != 0) {
            output.writeUInt32(1, numGoroutine_);
        }
        if (numGC_ != 0) {
            output.writeUInt32(2, numGC_);
        }
        if (alloc_ != 0L) {
            output.writeUInt64(3, alloc_);
        }
        if (totalAlloc_ != 0L) {
            output.writeUInt64(4, totalAlloc_);
        }
        if (sys_ != 0L) {
            output.writeUInt64(5, sys_);
        }
        if (mallocs_ != 0L) {
            output.writeUInt64(6, mallocs_);
        }
        if (frees_ != 0L) {
            output.writeUInt64(7, frees_);
        }
        if (liveObjects_ != 0L) {
            output.writeUInt64(8, liveObjects_);
        }
        if (pauseTotalNs_ != 0L) {
            output.writeUInt64(9, pauseTotalNs_);
        }
        if (uptime_ != 0) {
            output.writeUInt32(10, uptime_);
        }
        // Fields the parser did not recognise are written back here, so decoding and re-encoding a
        // message keeps them.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call, after which the cached sum is returned.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (numGoroutine_ != 0) {
            // The size counts tag bytes plus varint bytes. A value of 300 needs 1 tag byte and 2
            // varint bytes, giving 3. A negative int is treated as unsigned and takes 5 varint
            // bytes.
            size += CodedOutputStream.computeUInt32Size(1, numGoroutine_);
        }
        if (numGC_ != 0) {
            size += CodedOutputStream.computeUInt32Size(2, numGC_);
        }
        if (alloc_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(3, alloc_);
        }
        if (totalAlloc_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(4, totalAlloc_);
        }
        if (sys_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(5, sys_);
        }
        if (mallocs_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(6, mallocs_);
        }
        if (frees_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(7, frees_);
        }
        if (liveObjects_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(8, liveObjects_);
        }
        if (pauseTotalNs_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(9, pauseTotalNs_);
        }
        if (uptime_ != 0) {
            size += CodedOutputStream.computeUInt32Size(10, uptime_);
        }
        size += getUnknownFields().getSerializedSize();
        // Caching is sound only because a built message's fields are never reassigned in the shown
        // code.
        memoizedSize = size;
        return size;
    }

    /**
     * Compares all ten counters and the unknown fields. An object of another type is passed to the
     * base class's equals rather than being rejected directly.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SysStatsResponse)) {
            return super.equals(obj);
        }
        SysStatsResponse other = (SysStatsResponse) obj;

        // Returns at the first mismatch; the order of these checks does not change the result,
        // only how early it can stop.
        if (getNumGoroutine() != other.getNumGoroutine()) return false;
        if (getNumGC() != other.getNumGC()) return false;
        if (getAlloc() != other.getAlloc()) return false;
        if (getTotalAlloc() != other.getTotalAlloc()) return false;
        if (getSys() != other.getSys()) return false;
        if (getMallocs() != other.getMallocs()) return false;
        if (getFrees() != other.getFrees()) return false;
        if (getLiveObjects() != other.getLiveObjects()) return false;
        if (getPauseTotalNs() != other.getPauseTotalNs()) return false;
        if (getUptime() != other.getUptime()) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 is read as "not yet computed", so a hash that works out to exactly 0 is recalculated
        // on each call but stays correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor, then for each field mixes in its number (times 37) and its
        // value (times 53). Internal.hashLong folds each 64-bit value into an int. Equal messages
        // under equals always produce equal hashes.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + NUMGOROUTINE_FIELD_NUMBER;
        hash = (53 * hash) + getNumGoroutine();
        hash = (37 * hash) + NUMGC_FIELD_NUMBER;
        hash = (53 * hash) + getNumGC();
        hash = (37 * hash) + ALLOC_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getAlloc());
        hash = (37 * hash) + TOTALALLOC_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getTotalAlloc());
        hash = (37 * hash) + SYS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getSys());
        hash = (37 * hash) + MALLOCS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getMallocs());
        hash = (37 * hash) + FREES_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getFrees());
        hash = (37 * hash) + LIVEOBJECTS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getLiveObjects());
        hash = (37 * hash) + PAUSETOTALNS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getPauseTotalNs());
        hash = (37 * hash) + UPTIME_FIELD_NUMBER;
        hash = (53 * hash) + getUptime();
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The ByteBuffer, ByteString and byte array overloads all go through PARSER, which throws
     * InvalidProtocolBufferException on malformed input.
     */
    public static SysStatsResponse parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SysStatsResponse parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SysStatsResponse parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SysStatsResponse parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SysStatsResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SysStatsResponse parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException lets stream I/O failures surface as their own IOException instead of
     * wrapped parse errors.
     */
    public static SysStatsResponse parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SysStatsResponse parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can share
     * one stream. Returns null if the stream is already at its end before the prefix.
     */
    public static SysStatsResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SysStatsResponse parseDelimitedFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads until the input ends or an end-group tag is met, so the caller must bound the stream
     * to this one message.
     */
    public static SysStatsResponse parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SysStatsResponse parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public SysStatsResponse.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Because toBuilder is called on DEFAULT_INSTANCE, it takes the branch that creates an empty
     * Builder without any merge.
     */
    public static SysStatsResponse.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's non-zero counters and its unknown fields into a fresh builder.
     */
    public static SysStatsResponse.Builder newBuilder(SysStatsResponse prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public SysStatsResponse.Builder toBuilder() {
        // The default instance holds nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new SysStatsResponse.Builder() : new SysStatsResponse.Builder().mergeFrom(this);
    }

    @Override
    protected SysStatsResponse.Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes to that parent through onChanged.
        SysStatsResponse.Builder builder = new SysStatsResponse.Builder(parent);
        return builder;
    }

    /**
     * A mutable, per-caller staging area with its own copy of the ten counters. bitField0_ gives
     * field k the bit 1 << (k - 1), running from 0x1 for NumGoroutine up to 0x200 for Uptime. For
     * example, calling setAlloc and then setUptime leaves 0x204.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<SysStatsResponse.Builder> implements
            SysStatsResponseOrBuilder {

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Command.internal_static_xray_app_stats_command_SysStatsResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Command.internal_static_xray_app_stats_command_SysStatsResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(SysStatsResponse.class, SysStatsResponse.Builder.class);
        }

        private Builder() {
        }

        private Builder(BuilderParent parent) {
            super(parent);
        }

        @Override
        public SysStatsResponse.Builder clear() {
            // super.clear drops the unknown fields. Zeroing bitField0_ as well makes the next
            // buildPartial copy nothing, so the result equals the default instance.
            super.clear();
            bitField0_ = 0;
            numGoroutine_ = 0;
            numGC_ = 0;
            alloc_ = 0L;
            totalAlloc_ = 0L;
            sys_ = 0L;
            mallocs_ = 0L;
            frees_ = 0L;
            liveObjects_ = 0L;
            pauseTotalNs_ = 0L;
            uptime_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Command.internal_static_xray_app_stats_command_SysStatsResponse_descriptor;
        }

        @Override
        public SysStatsResponse getDefaultInstanceForType() {
            return SysStatsResponse.getDefaultInstance();
        }

        @Override
        public SysStatsResponse build() {
            // isInitialized always returns true for this message, so this check always passes and
            // build returns the same result as buildPartial.
            SysStatsResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SysStatsResponse buildPartial() {
            // Counters are copied as primitives, so editing this builder afterwards does not
            // affect a message it has already built.
            SysStatsResponse result = new SysStatsResponse(this);
            // When no bit is set, the new message keeps its 0 initializers and the copy is
            // skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose bit is set. Fields with a clear bit stay 0 in result, which
         * matches a builder value of 0 anyway.
         */
        private void buildPartial0(SysStatsResponse result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.numGoroutine_ = numGoroutine_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.numGC_ = numGC_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.alloc_ = alloc_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.totalAlloc_ = totalAlloc_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.sys_ = sys_;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.mallocs_ = mallocs_;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.frees_ = frees_;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.liveObjects_ = liveObjects_;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.pauseTotalNs_ = pauseTotalNs_;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.uptime_ = uptime_;
            }
        }

        @Override
        public SysStatsResponse.Builder clone() {
            return super.clone();
        }

        /**
         * These overrides only narrow the return type to this Builder so calls can be chained; the
         * work is done by the base class's descriptor-driven handling.
         */
        @Override
        public SysStatsResponse.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public SysStatsResponse.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public SysStatsResponse.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public SysStatsResponse.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public SysStatsResponse.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public SysStatsResponse.Builder mergeFrom(Message other) {
            // An exact SysStatsResponse uses the typed merge below; any other Message goes through
            // the base class's descriptor-driven merge.
            if (other instanceof SysStatsResponse) {
                return mergeFrom((SysStatsResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public SysStatsResponse.Builder mergeFrom(SysStatsResponse other) {
            // An identity check against the shared empty instance, which has nothing to merge.
            if (other == SysStatsResponse.getDefaultInstance()) return this;
            // Only non-zero values overwrite this builder, so a merge can never reset a field to
            // 0. For example, a builder with alloc 10 merged with a message holding alloc 0 and
            // uptime 7 ends with alloc 10 and uptime 7.
            if (other.getNumGoroutine() != 0) {
                setNumGoroutine(other.getNumGoroutine());
            }
            if (other.getNumGC() != 0) {
                setNumGC(other.getNumGC());
            }
            if (other.getAlloc() != 0L) {
                setAlloc(other.getAlloc());
            }
            if (other.getTotalAlloc() != 0L) {
                setTotalAlloc(other.getTotalAlloc());
            }
            if (other.getSys() != 0L) {
                setSys(other.getSys());
            }
            if (other.getMallocs() != 0L) {
                setMallocs(other.getMallocs());
            }
            if (other.getFrees() != 0L) {
                setFrees(other.getFrees());
            }
            if (other.getLiveObjects() != 0L) {
                setLiveObjects(other.getLiveObjects());
            }
            if (other.getPauseTotalNs() != 0L) {
                setPauseTotalNs(other.getPauseTotalNs());
            }
            if (other.getUptime() != 0) {
                setUptime(other.getUptime());
            }
            // Unknown fields of other are combined with this builder's rather than replacing them.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always buildable.
            return true;
        }

        /**
         * Decodes fields in any order until tag 0, which means end of input. Each tag is the field
         * number shifted left 3 bits, ORed with wire type 0 (varint); for example, 80 = 10 << 3
         * for Uptime. A field seen twice keeps its last value. Each read also sets the field's
         * bit, so even an explicit 0 on the wire is copied by buildPartial.
         */
        @Override
        public SysStatsResponse.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            if (extensionRegistry == null) {
                // Fails before any input is consumed when no registry is given.
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // readUInt32 returns the raw 32 bits, so values of 2^31 and above
                            // arrive negative.
                            numGoroutine_ = input.readUInt32();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            numGC_ = input.readUInt32();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            // readUInt64 likewise places values of 2^63 and above into a negative
                            // long.
                            alloc_ = input.readUInt64();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        case 32: {
                            totalAlloc_ = input.readUInt64();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 40: {
                            sys_ = input.readUInt64();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 48: {
                            mallocs_ = input.readUInt64();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 48
                        case 56: {
                            frees_ = input.readUInt64();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 56
                        case 64: {
                            liveObjects_ = input.readUInt64();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 64
                        case 72: {
                            pauseTotalNs_ = input.readUInt64();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 72
                        case 80: {
                            uptime_ = input.readUInt32();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 80
                        default: {
                            // Any other tag, including a known field number with an unexpected
                            // wire type such as 10 (field 1, length-delimited), is kept in the
                            // unknown field set. parseUnknownField returns false only for an
                            // end-group tag, which stops the loop.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the parse error wraps an underlying IOException, that exception is rethrown;
                // otherwise the parse error itself is.
                throw e.unwrapIOException();
            } finally {
                // Runs even on failure, because fields read before the error stay in the builder
                // and a parent builder still needs to hear of the change.
                onChanged();
            } // finally
            return this;
        }
        /**
         * The presence mask read by buildPartial0. It is set by the parser and the setters, and
         * cleared by clear and the clear methods.
         */
        private int bitField0_;

        private int numGoroutine_ ;

        /** <code>uint32 NumGoroutine = 1;</code> */
        public int getNumGoroutine() {
            return numGoroutine_;
        }

        /** <code>uint32 NumGoroutine = 1;</code> */
        public SysStatsResponse.Builder setNumGoroutine(int value) {

            // No range check is made, so any int is accepted. Setting the bit is what makes
            // buildPartial copy the value.
            numGoroutine_ = value;
            bitField0_ |= 0x00000001;
            // onChanged notifies a parent builder, if one is attached, that this builder was
            // modified.
            onChanged();
            return this;
        }

        /** <code>uint32 NumGoroutine = 1;</code> */
        public SysStatsResponse.Builder clearNumGoroutine() {
            // Removing the bit together with the value makes buildPartial leave the message's
            // field at its 0 default.
            bitField0_ = (bitField0_ & ~0x00000001);
            numGoroutine_ = 0;
            onChanged();
            return this;
        }

        private int numGC_ ;

        /** <code>uint32 NumGC = 2;</code> */
        public int getNumGC() {
            return numGC_;
        }

        /** <code>uint32 NumGC = 2;</code> */
        public SysStatsResponse.Builder setNumGC(int value) {

            numGC_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /** <code>uint32 NumGC = 2;</code> */
        public SysStatsResponse.Builder clearNumGC() {
            bitField0_ = (bitField0_ & ~0x00000002);
            numGC_ = 0;
            onChanged();
            return this;
        }

        private long alloc_ ;

        /** <code>uint64 Alloc = 3;</code> */
        public long getAlloc() {
            return alloc_;
        }

        /** <code>uint64 Alloc = 3;</code> */
        public SysStatsResponse.Builder setAlloc(long value) {

            // Any long is accepted. A negative long stands for a value of 2^63 or more and encodes
            // as a 10-byte varint.
            alloc_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /** <code>uint64 Alloc = 3;</code> */
        public SysStatsResponse.Builder clearAlloc() {
            // Clears only this field's bit; for example, a mask of 0x204 becomes 0x200.
            bitField0_ = (bitField0_ & ~0x00000004);
            alloc_ = 0L;
            onChanged();
            return this;
        }

        private long totalAlloc_ ;

        /** <code>uint64 TotalAlloc = 4;</code> */
        public long getTotalAlloc() {
            return totalAlloc_;
        }

        /** <code>uint64 TotalAlloc = 4;</code> */
        public SysStatsResponse.Builder setTotalAlloc(long value) {

            totalAlloc_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /** <code>uint64 TotalAlloc = 4;</code> */
        public SysStatsResponse.Builder clearTotalAlloc() {
            bitField0_ = (bitField0_ & ~0x00000008);
            totalAlloc_ = 0L;
            onChanged();
            return this;
        }

        private long sys_ ;

        /** <code>uint64 Sys = 5;</code> */
        public long getSys() {
            return sys_;
        }

        /** <code>uint64 Sys = 5;</code> */
        public SysStatsResponse.Builder setSys(long value) {

            // Setting a field to 0 still sets its bit, but writeTo omits a zero, so the encoded
            // bytes are the same as when the field is left unset.
            sys_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /** <code>uint64 Sys = 5;</code> */
        public SysStatsResponse.Builder clearSys() {
            bitField0_ = (bitField0_ & ~0x00000010);
            sys_ = 0L;
            onChanged();
            return this;
        }

        private long mallocs_ ;

        /** <code>uint64 Mallocs = 6;</code> */
        public long getMallocs() {
            return mallocs_;
        }

        /** <code>uint64 Mallocs = 6;</code> */
        public SysStatsResponse.Builder setMallocs(long value) {

            // Setters return this builder, so calls can be chained before build.
            mallocs_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /** <code>uint64 Mallocs = 6;</code> */
        public SysStatsResponse.Builder clearMallocs() {
            bitField0_ = (bitField0_ & ~0x00000020);
            mallocs_ = 0L;
            onChanged();
            return this;
        }

        private long frees_ ;

        /** <code>uint64 Frees = 7;</code> */
        public long getFrees() {
            return frees_;
        }

        /** <code>uint64 Frees = 7;</code> */
        public SysStatsResponse.Builder setFrees(long value) {

            frees_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /** <code>uint64 Frees = 7;</code> */
        public SysStatsResponse.Builder clearFrees() {
            bitField0_ = (bitField0_ & ~0x00000040);
            frees_ = 0L;
            onChanged();
            return this;
        }

        private long liveObjects_ ;

        /** <code>uint64 LiveObjects = 8;</code> */
        public long getLiveObjects() {
            return liveObjects_;
        }

        /** <code>uint64 LiveObjects = 8;</code> */
        public SysStatsResponse.Builder setLiveObjects(long value) {

            liveObjects_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /** <code>uint64 LiveObjects = 8;</code> */
        public SysStatsResponse.Builder clearLiveObjects() {
            bitField0_ = (bitField0_ & ~0x00000080);
            liveObjects_ = 0L;
            onChanged();
            return this;
        }

        private long pauseTotalNs_ ;

        /** <code>uint64 PauseTotalNs = 9;</code> */
        public long getPauseTotalNs() {
            return pauseTotalNs_;
        }

        /** <code>uint64 PauseTotalNs = 9;</code> */
        public SysStatsResponse.Builder setPauseTotalNs(long value) {

            // The value is stored unchanged; no unit conversion happens here.
            pauseTotalNs_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /** <code>uint64 PauseTotalNs = 9;</code> */
        public SysStatsResponse.Builder clearPauseTotalNs() {
            bitField0_ = (bitField0_ & ~0x00000100);
            pauseTotalNs_ = 0L;
            onChanged();
            return this;
        }

        private int uptime_ ;

        /** <code>uint32 Uptime = 10;</code> */
        public int getUptime() {
            return uptime_;
        }

        /** <code>uint32 Uptime = 10;</code> */
        public SysStatsResponse.Builder setUptime(int value) {

            // 0x200 is the highest bit in use, so all ten presence flags fit in the low bits of
            // one int.
            uptime_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /** <code>uint32 Uptime = 10;</code> */
        public SysStatsResponse.Builder clearUptime() {
            // Resets Uptime alone; the other nine counters and their bits are untouched.
            bitField0_ = (bitField0_ & ~0x00000200);
            uptime_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final SysStatsResponse.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the builder's whole unknown field set, unlike mergeUnknownFields, which
            // combines the two.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final SysStatsResponse.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


    }

    /**
     * The single shared all-zero message. It is returned by getDefaultInstance, used by
     * newBuilder, and compared by identity in toBuilder and mergeFrom.
     */
    private static final SysStatsResponse DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new SysStatsResponse();
    }

    public static SysStatsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each parse starts a fresh Builder, merges the input into it and returns buildPartial. On any
     * failure, the message built from the fields read so far is attached to the thrown
     * InvalidProtocolBufferException. A plain IOException and an UninitializedMessageException are
     * both converted into that exception type.
     */
    private static final Parser<SysStatsResponse>
            PARSER = new AbstractParser<SysStatsResponse>() {
        @Override
        public SysStatsResponse parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    public static Parser<SysStatsResponse> parser() {
        // Returns the same shared parser used by every parseFrom overload.
        return PARSER;
    }

    @Override
    public Parser<SysStatsResponse> getParserForType() {
        // Reflective callers get the same PARSER as the static methods.
        return PARSER;
    }

    @Override
    public SysStatsResponse getDefaultInstanceForType() {
        // Gives generic code the same all-zero DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE;
    }

}
