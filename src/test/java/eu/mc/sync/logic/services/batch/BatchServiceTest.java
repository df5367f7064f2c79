package eu.mc.sync.logic.services.batch;

import static eu.mc.sync.ServerRun.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.mc.sync.TestPlatform;
import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.rest.DiscordApi;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ApiStandIn;

class BatchServiceTest {

    private ApiStandIn api;
    private BatchService batches;

    @BeforeEach
    void start() throws Exception {
        // Port 0 takes a free port, true opens the stream endpoint, and the two nulls offer no
        // update.
        api = ApiStandIn.start(0, true, null, null);
        System.setProperty("mcsync.api", api.url());
        batches = new BatchService(new DiscordApi(new TestPlatform()), new TestPlatform());
    }

    @AfterEach
    void stop() {
        batches.shutdown();
        api.stop();
    }

    @Test
    void retriesA5xxUnderTheSameBatchIdUntilItArrives() throws Exception {
        api.answerInteractionsWith(503);
        batches.queueInteraction(event("first"));
        await(90, () -> api.batchAttempts().size() == 2);
        api.answerInteractionsWith(0);
        await(30, () -> api.interactions().size() == 1);
        List<String> attempts = api.batchAttempts();
        // Every attempt must carry the first attempt's batchId, however many 503 answers came
        // before it.
        assertEquals(Collections.nCopies(attempts.size(), attempts.get(0)), attempts);
    }

    @Test
    void dropsA4xxAtOnceAndGivesUpAfterMaxAttempts() throws Exception {
        api.answerInteractionsWith(400);
        batches.queueInteraction(event("refused"));
        await(30, () -> api.batchAttempts().size() == 1);

        api.answerInteractionsWith(500);
        batches.queueInteraction(event("never arrives"));
        await(90, () -> api.batchAttempts().size() == 1 + BatchService.MAX_ATTEMPTS);
        // Index 0 holds the refused batch, so index 1 is the id of the batch that keeps failing.
        String failing = api.batchAttempts().get(1);
        assertEquals(BatchService.MAX_ATTEMPTS, Collections.frequency(api.batchAttempts(), failing));

        api.answerInteractionsWith(0);
        batches.queueInteraction(event("next"));
        await(30, () -> api.interactions().size() == 1);
        // Only "next" arrived, so the batch that ran out of attempts was never delivered.
        assertEquals("next", api.interactions().get(0).get("message").getAsString());
    }

    private static InteractionTO event(String message) {
        return new InteractionTO("Steve", "2026-12-11T09:30:00", "message", message);
    }
}
