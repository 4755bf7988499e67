package com.ai.face.faceSearch.utils;

/** One face-search hit, as FaceSearchListener receives it. */
public class FaceSearchResult {
}
