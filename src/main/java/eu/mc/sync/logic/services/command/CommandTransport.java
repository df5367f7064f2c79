package eu.mc.sync.logic.services.command;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;

import java.util.List;

/**
 * Where {@link RemoteCommandService} gets its commands from and reports their results to.
 */
public interface CommandTransport {

    /** The commands waiting for this server; empty when there are none or the API fails. */
    List<ServerCommandTO> fetchPending();

    /**
     * id is the value of ServerCommandTO.getId(); a command without one cannot be reported.
     */
    void report(String id, CommandResultTO result);
}
