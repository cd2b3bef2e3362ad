// Stand-in for the IDG client library, which no registry serves: see README.md.
package com.valtato.idg;

public class IDGClientException extends Exception {

    public IDGClientException(String message) {
        super(message);
    }

    public IDGClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
