/*
 * Supplies a blur mask applier, built from the Android context and current frame size, to the
 * shared RenderScript segmentation pipeline.
 */
package cz.dorvezo.softphone.chime.controller.camera.processors

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.softphone.chime.controller.camera.appliers.BlurMaskApplier
import cz.dorvezo.softphone.chime.controller.camera.appliers.RenderScriptMaskApplier

class BackgroundBlurProcessor: RenderScriptSegmenterProcessor() {

    private val LOG = Log(BackgroundBlurProcessor::class.java)

    override fun createApplier(): RenderScriptMaskApplier {
        val androidContext = AndroidUtil.getContext()

        // The base class calls this again after a size or rotation change, so the applier always
        // matches the current frameSize.
        return BlurMaskApplier(
            context = androidContext,
            frameSize = frameSize
        )
    }

}
