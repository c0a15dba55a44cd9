// Stand-in for the Amazon Chime SDK (not served): makes the EGL contexts render views draw in.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl;

/**
 * Declares no method to create an EGL core, unlike the SDK's factory.
 */
public interface EglCoreFactory {
}
