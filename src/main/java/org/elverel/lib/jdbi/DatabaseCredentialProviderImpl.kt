package org.elverel.lib.jdbi

import java.net.URI

class DatabaseCredentialProviderImpl(
    connectionString: URI,
    scheme: String = "postgresql",
) : DatabaseCredentialProvider {
  override val username: String
  override val password: String
  override val jdbcConnectionString: String

  init {
    val hostname = connectionString.host
    val port = connectionString.port
    // Drops the leading slash of the URI path, so "/app" gives "app"; an empty path throws here.
    val database = connectionString.path.substring(1)

    val query = connectionString.query ?: ""
    // userInfo is null when the URI has no credentials, which fails at the split below.
    val userInfo = connectionString.userInfo
    username = userInfo.substringBefore(":")
    // Only the first colon splits, so "bob:a:b" gives password "a:b"; without a colon both fields
    // hold the whole string.
    password = userInfo.substringAfter(":")

    // With no query the string still ends in "?". A URI without a port gives -1, and the port is
    // then left out so the driver uses its default.
    jdbcConnectionString = "jdbc:$scheme://$hostname${if (port == -1) "" else ":$port"}/$database?$query"
  }
}
