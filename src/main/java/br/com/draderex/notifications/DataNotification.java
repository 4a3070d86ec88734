/*
 * Holds a notification's type, message id and game data text, and converts it to and from Intent
 * extras and JSONObject using the same three keys. Either the Intent pair or the JSON pair can be
 * used to round-trip the three values. A map of game data is serialized to JSON text at
 * construction, so only the string form is kept.
 */
package br.com.draderex.notifications;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNotification
{
  private final int notificationType;

  @NonNull
  private final String gameData;
  private static final String GAME_DATA_FIELD = "game_data";

  @NonNull
  private final String messageId;
  private static final String MESSAGE_ID_FIELD = "message_id";

  private static final String NOTIFICATION_TYPE_FIELD = "notification_type";

  public DataNotification( @NotificationType int notificationType,
                           @NonNull Map<String, Object> gameData,
                           @NonNull String messageId )
  {
    // The map becomes JSON text, so a map holding {"level": 3} is stored as the string
    // {"level":3}.
    this( notificationType, new JSONObject( gameData ).toString(), messageId );
  }

  public DataNotification( @NotificationType int notificationType,
                           @NonNull String gameData,
                           @NonNull String messageId )
  {
    this.notificationType = notificationType;
    this.gameData = gameData;
    this.messageId = messageId;
  }

  @Nullable
  public static DataNotification fromIntent( @NonNull Intent intent )
  {
    // A missing extra yields -1, which serves as the "absent" marker; a notification whose real
    // type were -1 would also be rejected here.
    int notificationType = intent.getIntExtra( NOTIFICATION_TYPE_FIELD, -1 );
    String messageId = intent.getStringExtra( MESSAGE_ID_FIELD );
    String gameData = intent.getStringExtra( GAME_DATA_FIELD );
    // All three extras must be present, otherwise null is returned instead of a partial object.
    if ( notificationType == -1 ||
         messageId == null ||
         gameData == null )
    {
      return null;
    }
    return new DataNotification( notificationType, gameData, messageId );
  }

    @NonNull
    public static DataNotification fromJson( @NonNull JSONObject object )
            throws JSONException
    {
        // Any missing key, or a type that cannot be read as an int, throws JSONException rather
        // than returning null.
        return new DataNotification( object.getInt( NOTIFICATION_TYPE_FIELD ),
                object.getString( GAME_DATA_FIELD ),
                object.getString( MESSAGE_ID_FIELD ) );
    }

  @NonNull
  public String getGameData()
  {
    return gameData;
  }

  @NonNull
  public String getMessageId()
  {
    return messageId;
  }

  @NotificationType
  public int getNotificationType() { return notificationType; }

  /**
   * These are the same extras that fromIntent reads back.
   */
  public void populateIntent( @NonNull Intent intent )
  {
    intent.putExtra( NOTIFICATION_TYPE_FIELD, notificationType );
    intent.putExtra( MESSAGE_ID_FIELD, messageId );
    intent.putExtra( GAME_DATA_FIELD, gameData );
  }

  @NonNull
  public JSONObject toJson()
  {
    HashMap<String, Object> data = new HashMap<>();
    data.put( MESSAGE_ID_FIELD, getMessageId() );
    data.put( GAME_DATA_FIELD, getGameData() );
    data.put( NOTIFICATION_TYPE_FIELD, getNotificationType() );
    // The keys match those read by fromJson, so fromJson(toJson()) rebuilds the same three values.
    return new JSONObject( data );
  }
}
