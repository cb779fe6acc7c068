package cz.aldano.commons.crypto;

/**
 *
 * Very simple exception for signature verifying
 */
public class InvalidSignatureException extends Exception {
    public InvalidSignatureException(String msg) {
        super(msg);
    }
}
