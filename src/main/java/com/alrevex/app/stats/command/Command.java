package com.alrevex.app.stats.command;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class Command {
    private Command() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;
    static {
        String[] descriptorData = {
            "\n\rcommand.proto\u0012\u0016xray.app.stats.command\".\n\u000fGetStatsRequ" +
            "est\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012\r\n\u0005reset\u0018\u0002 \u0001(\b\"" +
            "#\n\u0004Stat\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0003" +
            "\">\n\u0010GetStatsResponse\u0012*\n\u0004stat\u0018\u0001 \u0001(\u000b2\u001c.xray" +
            ".app.stats.command.Stat\"3\n\u0011QueryStatsRequest\u0012\u000f\n\u0007pat" +
            "tern\u0018\u0001 \u0001(\t\u0012\r\n\u0005reset\u0018\u0002 \u0001(\b\"@\n\u0012QueryStatsRe" +
            "sponse\u0012*\n\u0004stat\u0018\u0001 \u0003(\u000b2\u001c.xray.app.stats.command" +
            ".Stat\"\u0011\n\u000fSysStatsRequest\"\u00c2\u0001\n\u0010SysStatsResponse\u0012" +
            "\u0014\n\fNumGoroutine\u0018\u0001 \u0001(\r\u0012\r\n\u0005NumGC\u0018\u0002 \u0001(\r\u0012\r" +
            "\n\u0005Alloc\u0018\u0003 \u0001(\u0004\u0012\u0012\n\nTotalAlloc\u0018\u0004 \u0001(\u0004\u0012\u000b" +
            "\n\u0003Sys\u0018\u0005 \u0001(\u0004\u0012\u000f\n\u0007Mallocs\u0018\u0006 \u0001(\u0004\u0012\r\n\u0005Fr" +
            "ees\u0018\u0007 \u0001(\u0004\u0012\u0013\n\u000bLiveObjects\u0018\b \u0001(\u0004\u0012\u0014\n\fPa" +
            "useTotalNs\u0018\t \u0001(\u0004\u0012\u000e\n\u0006Uptime\u0018\n \u0001(\r\"\u00a4\u0001\n\u001cGe" +
            "tStatsOnlineIpListResponse\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012J\n" +
            "\u0003ips\u0018\u0002 \u0003(\u000b2=.xray.app.stats.command.GetStatsOnlineI" +
            "pListResponse.IpsEntry\u001a*\n\bIpsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t" +
            "\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0003:\u00028\u0001\"\b\n\u0006Config2\u009a\u0004\n\f" +
            "StatsService\u0012_\n\bGetStats\u0012'.xray.app.stats.command.G" +
            "etStatsRequest\u001a(.xray.app.stats.command.GetStats" +
            "Response\"\u0000\u0012e\n\u000eGetStatsOnline\u0012\'.xray.app.stat" +
            "s.command.GetStatsRequest\u001a(.xray.app.stats.command" +
            ".GetStatsResponse\"\u0000\u0012e\n\nQueryStats\u0012).xray.app.stat" +
            "s.command.QueryStatsRequest\u001a*.xray.app.stats.comman" +
            "d.QueryStatsResponse\"\u0000\u0012b\n\u000bGetSysStats\u0012\'.xray.ap" +
            "p.stats.command.SysStatsRequest\u001a(.xray.app.stats." +
            "command.SysStatsResponse\"\u0000\u0012w\n\u0014GetStatsOnlineIpList" +
            "\u0012\'.xray.app.stats.command.GetStatsRequest\u001a4.xray." +
            "app.stats.command.GetStatsOnlineIpListResponse\"\u0000Bd" +
            "\n\u001acom.xray.app.stats.commandP\u0001Z+github.com/xtls/" +
            "xray-core/app/stats/command\u00aa\u0002\u0016Xray.App.Stats.Command" +
            "b\u0006proto3"
            };
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {});
        internal_static_xray_app_stats_command_GetStatsRequest_descriptor =
        getDescriptor().getMessageTypes().get(0);
        internal_static_xray_app_stats_command_GetStatsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_GetStatsRequest_descriptor, new String[] { "Name", "Reset",});
        internal_static_xray_app_stats_command_Stat_descriptor =
        getDescriptor().getMessageTypes().get(1);
        internal_static_xray_app_stats_command_Stat_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_Stat_descriptor, new String[] { "Name", "Value",});
        internal_static_xray_app_stats_command_GetStatsResponse_descriptor =
        getDescriptor().getMessageTypes().get(2);
        internal_static_xray_app_stats_command_GetStatsResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_GetStatsResponse_descriptor, new String[] { "Stat",});
        internal_static_xray_app_stats_command_QueryStatsRequest_descriptor =
        getDescriptor().getMessageTypes().get(3);
        internal_static_xray_app_stats_command_QueryStatsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_QueryStatsRequest_descriptor, new String[] { "Pattern", "Reset",});
        internal_static_xray_app_stats_command_QueryStatsResponse_descriptor =
        getDescriptor().getMessageTypes().get(4);
        internal_static_xray_app_stats_command_QueryStatsResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_QueryStatsResponse_descriptor, new String[] { "Stat",});
        internal_static_xray_app_stats_command_SysStatsRequest_descriptor =
        getDescriptor().getMessageTypes().get(5);
        internal_static_xray_app_stats_command_SysStatsRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_SysStatsRequest_descriptor, new String[] {});
        internal_static_xray_app_stats_command_SysStatsResponse_descriptor =
        getDescriptor().getMessageTypes().get(6);
        internal_static_xray_app_stats_command_SysStatsResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_SysStatsResponse_descriptor, new String[] { "NumGoroutine", "NumGC", "Alloc", "TotalAlloc", "Sys", "Mallocs", "Frees", "LiveObjects", "PauseTotalNs", "Uptime",});
        internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_descriptor =
        getDescriptor().getMessageTypes().get(7);
        internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_descriptor, new String[] { "Name", "Ips",});
        internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_IpsEntry_descriptor =
        Command.internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_descriptor.getNestedTypes().get(0);
        internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_IpsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_IpsEntry_descriptor, new String[] { "Key", "Value",});
        internal_static_xray_app_stats_command_Config_descriptor =
        getDescriptor().getMessageTypes().get(8);
        internal_static_xray_app_stats_command_Config_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(Command.internal_static_xray_app_stats_command_Config_descriptor, new String[] {});
    }

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_GetStatsRequest_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_GetStatsRequest_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_Stat_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_Stat_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_GetStatsResponse_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_GetStatsResponse_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_QueryStatsRequest_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_QueryStatsRequest_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_QueryStatsResponse_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_QueryStatsResponse_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_SysStatsRequest_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_SysStatsRequest_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_SysStatsResponse_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_SysStatsResponse_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_IpsEntry_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_GetStatsOnlineIpListResponse_IpsEntry_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_xray_app_stats_command_Config_descriptor;

    static final GeneratedMessageV3.FieldAccessorTable internal_static_xray_app_stats_command_Config_fieldAccessorTable;
}
