/*
 * The KSeF part of an answer: what KSeF accepted or the error it gave.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

public interface IKsefContent {
}
