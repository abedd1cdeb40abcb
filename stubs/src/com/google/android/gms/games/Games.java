/*
 * State lives in static maps keyed "playerName/id", shared by every client in the process and
 * never sent anywhere.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games: keeps each player's unlocked achievements, steps and best
 * scores, logs every change, and names in its intents the screen they show.
 */
public final class Games
{
  public static final String API = "Games.API";
  public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

  private static final String TAG = "Games";
  private static final Set<String> s_unlocked = new HashSet<String>();
  private static final Map<String, Integer> s_steps = new HashMap<String, Integer>();
  private static final Map<String, Long> s_bestScores = new HashMap<String, Long>();

  private static String key(GoogleApiClient client, String id)
  {
    return client.playerName() + "/" + id;
  }

  public static final class Players
  {
    public static Player getCurrentPlayer(GoogleApiClient client)
    {
      return client.isConnected() ? new Player(client.playerName()) : null;
    }
  }

  public static final class Achievements
  {
    public static Intent getAchievementsIntent(GoogleApiClient client)
    {
      return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public static void unlock(GoogleApiClient client, String id)
    {
      if (s_unlocked.add(key(client, id)))
        Log.i(TAG, "achievement unlocked " + key(client, id));
    }

    public static void increment(GoogleApiClient client, String id, int numSteps)
    {
      Integer steps = s_steps.get(key(client, id));
      // Steps add up without limit and never unlock the achievement, unlike Play Games, where
      // reaching its step total unlocks it.
      int total = (steps == null ? 0 : steps) + numSteps;
      s_steps.put(key(client, id), total);
      Log.i(TAG, "achievement " + key(client, id) + " steps " + total);
    }
  }

  public static final class Leaderboards
  {
    public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
      return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
      return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("LEADERBOARD_ID", leaderboardId);
    }

    public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
    {
      Long best = s_bestScores.get(key(client, leaderboardId));
      if (best == null || score > best) {
        s_bestScores.put(key(client, leaderboardId), score);
        Log.i(TAG, "leaderboard " + key(client, leaderboardId) + " best score " + score);
      }
    }
  }
}
