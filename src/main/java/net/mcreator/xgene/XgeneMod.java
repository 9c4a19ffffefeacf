/*
 * Entry point for the xgene mod, plus a small delayed-task scheduler for the server thread. The
 * constructor hands the mod container to the mutation manager and the mod event bus to each
 * feature's register method. It also registers this instance on the game event bus, which is what
 * lets the instance method tick receive server post-tick events. queueServerWork adds countdown
 * entries to a shared concurrent queue. tick counts every entry down once per server tick and runs
 * each one whose count reaches zero.
 */
package net.mcreator.xgene;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.mcreator.xgene.mutation.AdamantiumWeapons;
import net.mcreator.xgene.mutation.Capes;
import net.mcreator.xgene.mutation.ConcussiveCore;
import net.mcreator.xgene.mutation.DenseHelmet;
import net.mcreator.xgene.mutation.EnergyPlatform;
import net.mcreator.xgene.mutation.HealingSuppression;
import net.mcreator.xgene.mutation.IceWallBlock;
import net.mcreator.xgene.mutation.MagneticConstructs;
import net.mcreator.xgene.mutation.MutationManager;
import net.mcreator.xgene.mutation.OpticVisors;
import net.mcreator.xgene.mutation.RetroComputers;
import net.mcreator.xgene.mutation.TrainingManual;
import net.mcreator.xgene.mutation.VibraniumShield;
import net.mcreator.xgene.mutation.XGeneCreativeTab;
import net.mcreator.xgene.mutation.XMenSuit;
import net.mcreator.xgene.network.PayloadChannel;
import net.mcreator.xgene.network.XgeneModVariables;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("xgene")
public class XgeneMod {
	public static final Logger LOGGER = LogManager.getLogger(XgeneMod.class);
	public static final String MODID = "xgene";

	public XgeneMod(IEventBus modEventBus, ModContainer modContainer) {
		MutationManager.register(modContainer);
		XgeneModVariables.register(modEventBus);
		modEventBus.addListener(PayloadChannel::registerPayloads);
		NeoForge.EVENT_BUS.register(this);
		HealingSuppression.register(modEventBus);
		TrainingManual.register(modEventBus);
		EnergyPlatform.register(modEventBus);
		MagneticConstructs.register(modEventBus);
		ConcussiveCore.register(modEventBus);
		OpticVisors.register(modEventBus);
		XMenSuit.register(modEventBus);
		DenseHelmet.register(modEventBus);
		Capes.register(modEventBus);
		AdamantiumWeapons.register(modEventBus);
		VibraniumShield.register(modEventBus);
		XGeneCreativeTab.register(modEventBus);
		RetroComputers.register(modEventBus);
		IceWallBlock.register(modEventBus);
	}

	/**
	 * Each entry pairs an action with the number of server ticks it has left. The count is changed
	 * in place by tick, so the entries are mutable and are owned by this queue.
	 */
	private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Work is only queued when a server is running and the caller is on that server's thread; any
	 * other call is silently dropped. For example, queueServerWork(3, r) runs r at the end of the
	 * third server tick after the call, as the count goes 3, 2, 1, 0.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server != null && server.isSameThread())
			workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
	}

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		// Due actions are gathered first and run only after the scan. Any work an action queues is
		// therefore not counted down in the same tick.
		List<AbstractMap.SimpleEntry<Runnable, Integer>> actions = new ArrayList<>();
		workQueue.forEach(work -> {
			work.setValue(work.getValue() - 1);
			if (work.getValue() <= 0)
				actions.add(work);
		});
		// Each entry is removed just before its action runs. If an action throws, the due entries
		// after it stay in the queue and run on a later tick.
		actions.forEach(e -> {
			workQueue.remove(e);
			e.getKey().run();
		});
	}
}
