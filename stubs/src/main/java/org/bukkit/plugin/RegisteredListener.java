// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Listener;

/** One @EventHandler method of a plug-in's listener. */
public class RegisteredListener {
	private final Listener listener;
	private final Method method;
	private final Plugin plugin;

	public RegisteredListener(Listener listener, Method method, Plugin plugin) {
		this.listener = listener;
		this.method = method;
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	/** Calls the method when the event is of the type it takes. */
	public void callEvent(Object event) {
		if (method.getParameterTypes()[0].isInstance(event)) {
			try {
				method.invoke(listener, event);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}
}
