/*
 * Holds the client helper, loaded once through Services when this class is first initialized.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IClientHelper;

public final class ClientServices {

    public static final IClientHelper CLIENT = Services.load(IClientHelper.class);

    private ClientServices() {
    }
}
