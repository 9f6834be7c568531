/*
 * Checked exception that carries only a message string.
 */
package com.zenlalio.coolshare.wifitransfer;

public class ReadDataUnEnoughException extends Exception {
    public ReadDataUnEnoughException(String message) {
        super(message);
    }
}
