package com.renriria.sdk;

public interface VideoRequestListener {
    /**
     * event from base.onVideoLoaded
     * to indicate that video requested by valid AdSpot has loaded and it's ready to start playing.
     */
    void onVideoLoaded(AdRequest adRequest);

    /**
     * event from base.onVideoLoadFailed
     * to indicate that there was a problem while loading the video file for the AdSpot provided.
     *
     * @param error the load error
     */
    void onVideoLoadFailed(AdRequest adRequest, AdZoneError error);

    /**
     * event from base.onVideoDidPlay
     * to indicate that the playback of a video has started. This event will fire once playback starts regardless is it was a
     * user initiated play after pause or if the video ends and request a replay or if it starts a new playback afte a new request for the video.
     * It will be sent with the current AdSpo information of that running video.
     */
    void onVideoDidPlay(AdRequest adRequest);

    /**
     * event from base.onVideoPlaybackError
     * to indicate that something went wrong and now the video can not finish playing successfully
     *
     * @param error the playback error
     */
    void onVideoPlaybackError(AdRequest adRequest, AdZoneError error);

    /**
     * event from base.onVideoCompleted
     * to indicate that the current video playback has reached the end.
     */
    void onVideoCompleted(AdRequest adRequest);


    /**
     * event from base.onVideoCompanionAdShown
     * to indicate that the companion ad has been shown.
     */
    void onVideoCompanionAdShown(AdRequest adRequest);

    /**
     * event from base.onVideoCompanionAdFailed
     * to indicate that the companion ad failed.

     * @param error the companion error
     */
    void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError error);
}
