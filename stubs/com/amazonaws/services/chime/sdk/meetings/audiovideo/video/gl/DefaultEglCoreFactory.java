// Stand-in for the Amazon Chime SDK (not served): the EGL context factory; the stand-in's views
// draw nothing on a GPU, so it holds no context.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl;

public class DefaultEglCoreFactory implements EglCoreFactory {
}
