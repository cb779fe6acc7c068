package cz.aldano.commons.crypto;

import org.bouncycastle.openssl.PasswordFinder;

/**
 *
 * Password finder used by Bouncycastle lib to load passwordful protected certificates
 * and keys from files
 * 
 */
class StringPasswordFinder implements PasswordFinder {
    private final char[] kp;

    /**
     * Create new password finder
     *
     * @param keypass password, which will be returned to library, when requested
     */
    public StringPasswordFinder(char[] keypass) {
        this.kp = keypass;
    }

    /**
     *
     * Get saved password
     */
    @Override
    public char[] getPassword() {
        return kp;
    }
}
