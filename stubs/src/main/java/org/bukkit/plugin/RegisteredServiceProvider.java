package org.bukkit.plugin;

/** Stand-in for the Paper API: a registered service provider. */
public class RegisteredServiceProvider<T> {
    private final T provider;
    private final ServicePriority priority;

    RegisteredServiceProvider(T provider, ServicePriority priority) {
        this.provider = provider;
        this.priority = priority;
    }

    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
