// Stand-in for the Amazon Chime SDK (not served): receives the data messages of a topic.
package com.amazonaws.services.chime.sdk.meetings.realtime.datamessage;

public interface DataMessageObserver {
    void onDataMessageReceived(DataMessage dataMessage);
}
