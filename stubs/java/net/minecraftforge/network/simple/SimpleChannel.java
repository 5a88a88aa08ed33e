// Stand-in for Forge's SimpleChannel: each message is encoded to bytes, decoded on the other side and handled there.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Host-only record of one message sent: to/from whom, its bytes, and whether a side ran it. */
    public record Sent(NetworkDirection direction, ServerPlayer player, Class<?> type, byte[] bytes,
            boolean delivered) {
    }

    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final List<Sent> log = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Client to server: the local client's player is the sender. */
    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        // Forge sends from the client's own connection and fills in the sender on the server. This
        // stub needs the local client player to be a ServerPlayer itself and uses it as the
        // sender.
        if (mc == null || !(mc.f_91074_ instanceof ServerPlayer sender)) {
            throw new IllegalStateException("No client player to send " + message + " from");
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    /** Server to client: runs on the client only when a target is the local client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer player : target.players()) {
            // Only the local client's player gets the message decoded and handled. For any other
            // target it is encoded and logged but never run, where Forge would send it over that
            // player's connection.
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, player, mc != null && mc.f_91074_ == player);
        }
    }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer player, boolean run) {
        Message<?> m = byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        if (m.direction() != direction) {
            throw new IllegalStateException(m.type().getSimpleName() + " may not be sent " + direction);
        }
        byte[] bytes = encode(m, message);
        log.add(new Sent(direction, player, m.type(), bytes, run));
        if (run) {
            Object decoded = decode(bytes);
            NetworkEvent.Context context = new NetworkEvent.Context(
                    direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
            handle(byType.get(decoded.getClass()), decoded, context);
        }
    }

    @SuppressWarnings("unchecked")
    private static <M> byte[] encode(Message<M> m, Object message) {
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(m.id());
        m.encoder().accept((M) message, new FriendlyByteBuf(raw));
        return ByteBufUtil.getBytes(raw);
    }

    @SuppressWarnings("unchecked")
    private static <M> void handle(Message<M> m, Object message, NetworkEvent.Context context) {
        // Forge's consumerMainThread queues the handler on the main thread and returns; here it
        // runs at once, before send or sendToServer returns.
        m.consumer().accept((M) message, () -> context);
        context.setPacketHandled(true);
    }

    /** Host-only: decodes bytes written by this channel back into the message they carry. */
    public Object decode(byte[] bytes) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        Message<?> m = byId.get((int) raw.readUnsignedByte());
        Object message = m.decoder().apply(new FriendlyByteBuf(raw));
        if (raw.isReadable()) {
            throw new IllegalStateException(m.type().getSimpleName() + " left " + raw.readableBytes()
                    + " bytes unread");
        }
        return message;
    }

    /** Host-only: every message sent on this channel so far, oldest first. */
    public List<Sent> log() {
        return log;
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (id < 0 || id > 255 || encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Incomplete message " + type + " #" + id);
            }
            Message<M> m = new Message<>(id, type, direction, encoder, decoder, consumer);
            channel.byId.put(id, m);
            channel.byType.put(type, m);
        }
    }
}
