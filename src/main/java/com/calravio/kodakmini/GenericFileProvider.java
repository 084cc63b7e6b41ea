/*
 * Declares an empty subclass that inherits all FileProvider behavior unchanged.
 */
package com.calravio.kodakmini;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
