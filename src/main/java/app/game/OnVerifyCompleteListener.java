package app.game;

/** Result of OriginalFilesDownloader.verifyInBackground, delivered on the main thread. */
public interface OnVerifyCompleteListener {
    void onComplete(StaggeredAnchorInfo report);
}
