/*
 * Contract for a JKS keystore bundled with the code: a stream plus its password.
 */
package cz.aldano.commons.crypto.bundledcerts;

import java.io.InputStream;

public interface BundledKeyStoreInterface {
    public InputStream getJKSKeyStoreInputStream();

    public String getJKSKeyStorePassword();
}
