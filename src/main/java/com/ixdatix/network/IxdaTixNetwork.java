/*
 * Sets up the Forge SimpleChannel that carries all thirteen messages listed here, and gives each
 * message class its numeric id, its direction and its handler methods. Each packet class supplies
 * a static encode, decode and handle, and init wires them together with messageBuilder. The
 * channel and its ids are shared static state. init must therefore run once, before any packet is
 * sent, and must register in the same order on client and server.
 */
package com.ixdatix.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class IxdaTixNetwork
{
    /**
     * Both sides advertise this version string. A client and server whose strings differ are
     * refused by the equals predicates below, so it has to change whenever any packet's wire
     * layout changes.
     */
    private static final String PROTOCOL = "1";

    /**
     * Both acceptance predicates are PROTOCOL::equals, so the client and the server each accept
     * only the exact string "1" under the touhou_maid_sleep_well:main channel name.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("touhou_maid_sleep_well", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private IxdaTixNetwork() {}

    public static void init()
    {
        // Ids come from this counter in call order, from 0 for OpenSettingsPacket up to 12 for
        // UnlockToastPacket. The ids go on the wire, so inserting or reordering a registration
        // shifts every later id, and both sides must share the change.
        int id = 0;
        // consumerMainThread has Forge run handle on the game's main thread. PLAY_TO_SERVER marks
        // the messages the client sends.
        CHANNEL.messageBuilder(OpenSettingsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(OpenSettingsPacket::encode).decoder(OpenSettingsPacket::decode)
                .consumerMainThread(OpenSettingsPacket::handle).add();
        CHANNEL.messageBuilder(SaveSettingPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveSettingPacket::encode).decoder(SaveSettingPacket::decode)
                .consumerMainThread(SaveSettingPacket::handle).add();
        CHANNEL.messageBuilder(SaveSkipTasksPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveSkipTasksPacket::encode).decoder(SaveSkipTasksPacket::decode)
                .consumerMainThread(SaveSkipTasksPacket::handle).add();
        CHANNEL.messageBuilder(SaveQuiltStylePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveQuiltStylePacket::encode).decoder(SaveQuiltStylePacket::decode)
                .consumerMainThread(SaveQuiltStylePacket::handle).add();
        CHANNEL.messageBuilder(SaveQuiltBorderPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveQuiltBorderPacket::encode).decoder(SaveQuiltBorderPacket::decode)
                .consumerMainThread(SaveQuiltBorderPacket::handle).add();
        // This is the first client-bound message: the server pushes a maid's quilt style, border
        // and params to the clients tracking her.
        CHANNEL.messageBuilder(SyncQuiltStylePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuiltStylePacket::encode).decoder(SyncQuiltStylePacket::decode)
                .consumerMainThread(SyncQuiltStylePacket::handle).add();
        CHANNEL.messageBuilder(QuiltImageUploadPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(QuiltImageUploadPacket::encode).decoder(QuiltImageUploadPacket::decode)
                .consumerMainThread(QuiltImageUploadPacket::handle).add();
        CHANNEL.messageBuilder(QuiltImageRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(QuiltImageRequestPacket::encode).decoder(QuiltImageRequestPacket::decode)
                .consumerMainThread(QuiltImageRequestPacket::handle).add();
        CHANNEL.messageBuilder(QuiltImagePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(QuiltImagePacket::encode).decoder(QuiltImagePacket::decode)
                .consumerMainThread(QuiltImagePacket::handle).add();
        CHANNEL.messageBuilder(QuiltCatalogPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(QuiltCatalogPacket::encode).decoder(QuiltCatalogPacket::decode)
                .consumerMainThread(QuiltCatalogPacket::handle).add();
        CHANNEL.messageBuilder(QuiltCatalogAddPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(QuiltCatalogAddPacket::encode).decoder(QuiltCatalogAddPacket::decode)
                .consumerMainThread(QuiltCatalogAddPacket::handle).add();
        CHANNEL.messageBuilder(SyncUnlocksPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncUnlocksPacket::encode).decoder(SyncUnlocksPacket::decode)
                .consumerMainThread(SyncUnlocksPacket::handle).add();
        CHANNEL.messageBuilder(UnlockToastPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(UnlockToastPacket::encode).decoder(UnlockToastPacket::decode)
                .consumerMainThread(UnlockToastPacket::handle).add();
    }
}
