package com.torvatia.client;

import com.mojang.brigadier.CommandDispatcher;
import com.torvatia.client.ui.PolyScreen;
import com.torvatia.network.ClientBridge;
import com.torvatia.network.PolyNetwork;
import com.torvatia.platform.Services;
import com.torvatia.selftest.ClientSelfTest;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Client side: HUD, the Torvatia menu screen, sending changes to the server.
 * Shared between both loaders (registration of keys and events on the loader side).
 *
 * <p>All data displayed by the client is sent back from the server.
 */
public final class TorvatiaClient {
  private TorvatiaClient() {}

  /** Page to be opened on the screen at the next client tick, if any. */
  private static String pendingPage = null;

  /** Registers reception hooks for server messages. To be called at startup. */
  public static void init() {
    ClientConfig.load();
    // Only records the page. The screen opens on the next client tick, in onClientTick.
    ClientBridge.openMenuHook = page -> pendingPage = page;
    ClientBridge.notifyHook = n -> {
      if (ClientConfig.get().toastsEnabled) {
        // If toasts are turned off, the notification is dropped, not queued.
        Minecraft.getInstance().gui.toastManager().addToast(new PolyToast(n.level(), n.title(), n.message()));
      }
    };
  }

  /** Opens the menu on the given page at the next tick (used by the client commands). */
  public static void requestOpen(String page) {
    pendingPage = page;
  }

  /** Is the current connected server running Torvatia? (gates the UI). */
  public static boolean serverHasTorvatia() {
    // Any failure to check is treated as no Torvatia, which keeps the UI and requests off.
    try {
      return Minecraft.getInstance().getConnection() != null
          && Services.PLATFORM.serverHasChannel(PolyNetwork.RequestState.TYPE);
    } catch (Throwable t) {
      return false;
    }
  }

  /** The menu key, filled in by each loader at initialization. */
  public static volatile KeyMapping openKey = null;

  /** Requests state from the server, passing along whether the menu is open. */
  public static void requestState() {
    var mc = Minecraft.getInstance();
    boolean menu = mc.gui.screen() instanceof PolyScreen;
    if (serverHasTorvatia()) Services.PLATFORM.sendToServer(new PolyNetwork.RequestState(menu));
  }

  /** Requests an action from the server. */
  public static void sendAction(String action, String arg, String value) {
    if (serverHasTorvatia()) Services.PLATFORM.sendToServer(new PolyNetwork.Action(action, arg, value));
  }

  /** To be called once per client tick from each loader. */
  public static void onClientTick(boolean openKeyPressed) {
    Minecraft mc = Minecraft.getInstance();
    ClientSelfTest.tick();
    // Without a player the pending page is kept and opens after joining.
    if (mc.player == null) return;
    // Ignored while any screen is open, so the key does nothing while typing in chat.
    if (openKeyPressed && mc.gui.screen() == null) {
      pendingPage = ClientConfig.get().lastPage; // last page visited
    }
    // While another screen is open, the page stays pending until that screen closes.
    if (pendingPage != null && (mc.gui.screen() == null || mc.gui.screen() instanceof PolyScreen)) {
      String page = pendingPage;
      // Cleared before opening, so the page is opened only once.
      pendingPage = null;
      mc.gui.setScreen(new PolyScreen(page));
      // Asks right away, so a newly opened menu does not wait for the next poll.
      requestState();
    }
    // Regular polling, only useful if something displays (screen or HUD).
    boolean needed = (mc.gui.screen() instanceof PolyScreen) || ClientConfig.get().hudEnabled;
    // The counter only advances while something displays. Example: refreshTicks 20 sends one
    // request every 20 ticks, and a value of 1 or less sends one every tick.
    if (needed && ++ticks >= ClientConfig.get().refreshTicks) {
      ticks = 0;
      requestState();
    }
  }

  private static int ticks = 0;

  /** To be called when disconnecting from a server. */
  public static void onLogout() {
    ClientBridge.clear();
    // Stops a page requested on one server from opening after joining the next.
    pendingPage = null;
  }

  /** Registers client commands (/pc, /torvatia) with the loader command dispatcher. */
  public static void registerClientCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
    dispatcher.register(Commands.literal("torvatia")
        .executes(c -> {
          TorvatiaClient.requestOpen(ClientConfig.get().lastPage);
          return 1;
        }));
    // Same action as /torvatia, under a shorter name.
    dispatcher.register(Commands.literal("pc")
        .executes(c -> {
          TorvatiaClient.requestOpen(ClientConfig.get().lastPage);
          return 1;
        }));
  }
}
