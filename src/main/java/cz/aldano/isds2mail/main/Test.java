/*
 * An entry point whose main does nothing.
 */
package cz.aldano.isds2mail.main;

import cz.aldano.isdsclient.ISDSLoginFailure;

public class Test {

    public static void main(String args[]) throws ISDSLoginFailure, Exception {
    }
}
