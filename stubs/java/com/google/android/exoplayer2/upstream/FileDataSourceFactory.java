/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.FileDataSourceFactory on the JVM
 * host: the factory for reading local files. */
package com.google.android.exoplayer2.upstream;

public final class FileDataSourceFactory implements DataSource.Factory {}
