/*
 * Declares the JDBC connection string and login credentials a database connection needs.
 */
package org.elverel.lib.jdbi

interface DatabaseCredentialProvider {
  val jdbcConnectionString: String
  val username: String
  val password: String
}
