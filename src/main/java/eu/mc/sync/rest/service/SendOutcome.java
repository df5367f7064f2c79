package eu.mc.sync.rest.service;

/**
 * Was die API mit einem Batch gemacht hat.
 */
public enum SendOutcome {

    /** Angenommen. */
    DELIVERED,

    /** Gerade nicht zu haben; spaeter noch einmal versuchen. */
    RETRY,

    /** Abgelehnt; ein neuer Versuch hilft nicht. */
    DISCARD
}
