package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the device's gallery, which Robolectric does not serve: the media store's images
 * (MediaStore.Images.Media.EXTERNAL_CONTENT_URI). An insert makes a new image, numbered from 1, whose bytes are
 * what is written to its URI; as the media store takes in an image when its writer closes it, they are kept, in a
 * folder of the app's data, when the stream is closed. (That stream is handed out through Robolectric's content
 * resolver, which cannot close a ParcelFileDescriptor without java.io opened to it.)
 */
public class Gallery extends ContentProvider
{
  /**
   * Last id handed out; insert is synchronized, so ids start at 1 and never repeat within one
   * provider.
   */
  private long lastId;

  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public synchronized Uri insert( Uri uri, ContentValues values )
  {
    Uri image = ContentUris.withAppendedId( uri, ++lastId );
    // Each open of the image's URI gets a fresh buffer; its bytes reach disk only on close,
    // replacing any earlier write.
    shadowOf( getContext().getContentResolver() ).registerOutputStreamSupplier( image, () -> new ByteArrayOutputStream()
    {
      @Override
      public void close() throws IOException
      {
        Files.write( file( image ).toPath(), toByteArray() );
      }
    } );
    return image;
  }

  /**
   * Named by the URI's trailing id, e.g. an image URI ending in 7 maps to file 7 in the app's
   * gallery folder.
   */
  private File file( Uri image )
  {
    return new File( getContext().getDir( "gallery", Context.MODE_PRIVATE ), String.valueOf( ContentUris.parseId( image ) ) );
  }

  @Override
  public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
  {
    // Opens the bytes kept on close; an image whose stream was never closed has no file, so
    // opening it fails.
    return ParcelFileDescriptor.open( file( uri ), ParcelFileDescriptor.parseMode( mode ) );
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
