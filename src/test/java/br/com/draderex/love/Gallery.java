package br.com.draderex.love;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the device's gallery, which Robolectric does not serve: the media store's images
 * (MediaStore.Images.Media.EXTERNAL_CONTENT_URI). An insert makes a new image, numbered from 1, whose bytes are
 * what is written to its URI; they are kept in a folder of the app's data.
 */
public class Gallery extends ContentProvider
{
  private long lastId;

  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public synchronized Uri insert( Uri uri, ContentValues values )
  {
    return ContentUris.withAppendedId( uri, ++lastId );
  }

  @Override
  public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
  {
    File image = new File( getContext().getDir( "gallery", 0 ), String.valueOf( ContentUris.parseId( uri ) ) );
    return ParcelFileDescriptor.open( image, ParcelFileDescriptor.parseMode( mode ) );
  }

  @Override
  public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
  {
    return null;
  }

  @Override
  public String getType( Uri uri )
  {
    return null;
  }

  @Override
  public int delete( Uri uri, String selection, String[] selectionArgs )
  {
    return 0;
  }

  @Override
  public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
  {
    return 0;
  }
}
