/*
 * Empty class; SoundEngine only declares a field of this type.
 */
package com.utils.video;

public class SoundEffectPlayer {
}
