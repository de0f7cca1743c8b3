package app.game;

/**
 * Immutable title and URL pair; the constructor does no validation, so either field may be null.
 */
public final class SocialLink {
    public final String title;
    public final String url;

    public SocialLink(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
