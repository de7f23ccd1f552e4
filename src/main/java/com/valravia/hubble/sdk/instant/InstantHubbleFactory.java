/*
 * Builds a new HubbleClient for instant messages on each call. It wires in the upload service, the
 * database-backed handler and a real-time strategy without retries.
 */
package com.valravia.hubble.sdk.instant;

import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.Strategy;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;

public class InstantHubbleFactory {
    public static HubbleClient<InstantMessage,Message> getInstantHubbleClient(){
        // When this strategy reaches InstantMessageHandler.getEnableUploadMessages, report count 1
        // trims a batch to its first message.
        Strategy strategy = new Strategy.Builder()
                .setReportMode(ReportMode.realTime)
                .supportRetry(false)
                .setDelayCount(1)
                .setReportCount(1)
                .setRetryTimes(0)
                .build();

      return new  HubbleClient.Builder<InstantMessage,Message>()
                .api(new InstantApiService())
                .setMessageHandler(new InstantMessageHandler())
                .config(strategy)
                .build();
    }
}
