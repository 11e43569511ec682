package org.elverel.lib.jdbi

import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals

class DatabaseCredentialProviderImplTest {
  @Test
  fun `database URI becomes JDBC settings`() {
    val provider = DatabaseCredentialProviderImpl(URI("postgresql://user:pa:ss@host:5432/app?sslmode=disable"))

    assertEquals("jdbc:postgresql://host:5432/app?sslmode=disable", provider.jdbcConnectionString)
    assertEquals("user", provider.username)
    assertEquals("pa:ss", provider.password)
    assertEquals(
        "jdbc:mysql://db:3306/shop?",
        DatabaseCredentialProviderImpl(URI("mysql://u:p@db:3306/shop"), "mysql").jdbcConnectionString,
    )
    // Without a port in the URI the driver's default port is used.
    assertEquals("jdbc:postgresql://db/shop?", DatabaseCredentialProviderImpl(URI("postgresql://u:p@db/shop")).jdbcConnectionString)
  }
}
