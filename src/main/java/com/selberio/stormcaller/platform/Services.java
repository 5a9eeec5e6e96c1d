/*
 * Resolves each loader-specific helper once, during class initialization, into a public static
 * final field. Fields initialize top to bottom, so PLATFORM is set before the rest. If any lookup
 * throws, Services fails to initialize and every later use of it throws as well.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IConfigHelper;
import com.selberio.stormcaller.platform.services.IEntityDataHelper;
import com.selberio.stormcaller.platform.services.IEventsHelper;
import com.selberio.stormcaller.platform.services.INetworkHelper;
import com.selberio.stormcaller.platform.services.IPackHelper;
import com.selberio.stormcaller.platform.services.IPlatformHelper;
import com.selberio.stormcaller.platform.services.IRegistryHelper;
import com.selberio.stormcaller.platform.services.ISlotHelper;

import java.util.ServiceLoader;

/**
 * The loader-specific helpers, each found through {@link ServiceLoader} from the
 * {@code META-INF/services} entries of the running loader's jar. PLATFORM is loaded first, since the
 * other helpers may ask it about the loader.
 */
public final class Services {

    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);
    public static final IConfigHelper CONFIG = load(IConfigHelper.class);
    public static final IRegistryHelper REGISTRY = load(IRegistryHelper.class);
    public static final IEventsHelper EVENTS = load(IEventsHelper.class);
    public static final INetworkHelper NETWORK = load(INetworkHelper.class);
    public static final IPackHelper PACKS = load(IPackHelper.class);
    public static final ISlotHelper SLOTS = load(ISlotHelper.class);
    public static final IEntityDataHelper ENTITY_DATA = load(IEntityDataHelper.class);

    private Services() {
    }

    /**
     * The first implementation of {@code service} listed for this class loader. Fails with the
     * interface's name when no implementation is listed.
     */
    public static <T> T load(Class<T> service) {
        // Searches the class loader that loaded Services, not the thread context loader. Each call
        // builds a new ServiceLoader, so a second call creates a new instance rather than
        // returning the one held in a field.
        return ServiceLoader.load(service, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Stormcaller: no implementation of " + service.getName() + " found in META-INF/services"));
    }
}
