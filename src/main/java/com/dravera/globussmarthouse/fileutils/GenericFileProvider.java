package com.dravera.globussmarthouse.fileutils;

import androidx.core.content.FileProvider;

/**
 * Declares no members; all behaviour comes from the superclass FileProvider.
 */
public class GenericFileProvider extends FileProvider
{
}
