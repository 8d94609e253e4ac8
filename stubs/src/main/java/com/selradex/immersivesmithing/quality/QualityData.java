// Stand-in for com.selradex.immersivesmithing.quality.QualityData (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.quality;

/** A smithed item's quality: overall score on a 0-100 scale and whether the work came out faulty. */
public record QualityData(float overallScore, boolean faulty) {
}
