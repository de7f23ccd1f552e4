/*
 * Builds a HubbleClient that takes PerformanceMsg records and passes Message objects on. It wires
 * PApiService and PMessageHandler to one fixed delay strategy.
 */
package com.valravia.hubble.sdk.shunt.performance;

import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;

public class PerformanceHubbleFactory {
    /**
     * Each call builds a new client with its own strategy; no instance is cached here.
     */
    public static HubbleClient<PerformanceMsg, Message> getPerformanceClient() {
        // Performance records go out in batches of 5 once 5 are queued, with up to 2 retries.
        Strategy strategy = new Strategy.Builder()
                .setReportMode(ReportMode.delay)
                .supportRetry(true)
                .setDelayCount(5)
                .setReportCount(5)
                .setRetryTimes(2)
                .build();

        return new HubbleClient.Builder<PerformanceMsg, Message>()
                .api(new PApiService())
                .setMessageHandler(new PMessageHandler())
                .config(strategy)
                .build();
    }
}
