package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Paper API: services plug-ins offer each other; the highest priority wins. */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<?> current = services.get(service);
        // Keeps one provider per service and drops the plugin; Bukkit keeps every registration.
        if (current == null || current.getPriority().compareTo(priority) <= 0) {
            services.put(service, new RegisteredServiceProvider<>(provider, priority));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
