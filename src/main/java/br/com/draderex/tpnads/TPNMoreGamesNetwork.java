/*
 * Deprecated more-games operations: enable caching, then show.
 */
package br.com.draderex.tpnads;

@Deprecated
public interface TPNMoreGamesNetwork {
    void enableMoreGamesCache();

    void showMoreGames();
}
