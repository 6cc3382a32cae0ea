package com.dravera.globussmarthouse.fileutils;

import c0.b_2;

/**
 * Declares no members; all behaviour comes from the superclass b_2.
 */
public class GenericFileProvider extends b_2
{
}
