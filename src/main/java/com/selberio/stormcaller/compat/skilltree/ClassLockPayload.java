package com.selberio.stormcaller.compat.skilltree;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C: class-lock state for the client.
 *
 * <p>toast: one of the TOAST_ constants, the toast the client should show.
 */
public record ClassLockPayload(boolean enabled, boolean stormcallerBlocked, boolean classBlocked,
		boolean classTree, int toast) implements class_8710 {

	/**
	 * Channel id for this payload; method_56479 returns it so the payload is sent on this channel.
	 */
	public static final class_8710.class_9154<ClassLockPayload> TYPE = new class_8710.class_9154<>(Stormcaller.id("class_lock"));

	/**
	 * Field order must match the reader below: four booleans, then toast, which is read back with
	 * readByte and so must fit in one byte.
	 */
	public static final class_9139<class_2540, ClassLockPayload> STREAM_CODEC = class_9139.method_56437(
			(buf, p) -> {
				buf.method_52964(p.enabled);
				buf.method_52964(p.stormcallerBlocked);
				buf.method_52964(p.classBlocked);
				buf.method_52964(p.classTree);
				buf.method_52997(p.toast);
			},
			buf -> new ClassLockPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
					buf.readBoolean(), buf.readByte()));

	/** No toast. */
	public static final int TOAST_NONE = 0;
	/** Toast for the Stormcaller lock. */
	public static final int TOAST_STORMCALLER = 1;
	/** Toast for the class lock. */
	public static final int TOAST_CLASS = 2;

	/**
	 * The no-op default drops payloads that arrive before a client handler is set.
	 */
	private static Consumer<ClassLockPayload> clientHandler = p -> {};

	public static void register() {
		// The lambda reads clientHandler on every payload, so a handler set after register() still
		// receives them.
		Services.NETWORK.registerToClient(TYPE, STREAM_CODEC, p -> clientHandler.accept(p));
	}

	/** Sets the handler that receives the payloads on the client. */
	public static void setClientHandler(Consumer<ClassLockPayload> handler) {
		clientHandler = handler;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
