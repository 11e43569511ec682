package org.elverel.lib.jdbi

import java.net.URI
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.jdbi.v3.sqlobject.SqlObjectPlugin
import org.jdbi.v3.sqlobject.customizer.Bind
import org.jdbi.v3.sqlobject.statement.SqlQuery
import org.jdbi.v3.sqlobject.statement.SqlUpdate
import org.postgresql.ds.PGSimpleDataSource

class JdbiTest {
  interface NoteDao {
    @SqlUpdate("INSERT INTO jdbi_note (body) VALUES (:body)")
    fun insert(@Bind("body") body: String)

    @SqlQuery("SELECT body FROM jdbi_note ORDER BY body")
    fun bodies(): List<String>
  }

  data class Author(val id: Int, val name: String)

  data class Book(val id: Int, val title: String)

  private val credentials = DatabaseCredentialProviderImpl(URI("postgresql://postgres:postgres@localhost:5432/test"))
  private val dataSource = PGSimpleDataSource().apply {
    setURL(credentials.jdbcConnectionString)
    user = credentials.username
    password = credentials.password
  }
  private val jdbi = buildJdbi(dataSource) { installPlugin(SqlObjectPlugin()) }

  @BeforeTest
  fun createTables() = jdbi.useHandle<Exception> {
    it.execute("CREATE TABLE jdbi_note (body TEXT)")
    it.execute("CREATE TABLE jdbi_author (id INT PRIMARY KEY, name TEXT)")
    it.execute("CREATE TABLE jdbi_book (id INT PRIMARY KEY, author_id INT, title TEXT)")
  }

  @AfterTest
  fun dropTables() = jdbi.useHandle<Exception> { it.execute("DROP TABLE jdbi_note, jdbi_author, jdbi_book") }

  @Test
  fun `transaction commits, a throwing body leaves nothing, withHandle reads`() {
    val insert = "INSERT INTO jdbi_note (body) VALUES (?)"
    jdbi.transaction { it.execute(insert, "kept") }
    assertFailsWith<IllegalStateException> { jdbi.transaction { it.execute(insert, "thrown"); error("fail") } }
    val caught = jdbi.transactionCatching { it.execute(insert, "caught"); error("fail") }

    assertTrue(caught.exceptionOrNull() is IllegalStateException)
    val bodies = jdbi.withHandle<List<String>> { it.createQuery("SELECT body FROM jdbi_note").mapTo(String::class.java).list() }
    assertEquals(listOf("kept"), bodies)
  }

  @Test
  fun `withDAO writes and reads in one transaction and rolls back on throw`() {
    assertEquals(listOf("a"), jdbi.withDAO<NoteDao, List<String>> { it.insert("a"); it.bodies() })
    assertFailsWith<IllegalStateException> { jdbi.withDAO<NoteDao, Unit> { it.insert("b"); error("fail") } }

    assertEquals(listOf("a"), jdbi.withDAO<NoteDao, List<String>> { it.bodies() })
  }

  @Test
  fun `joined row maps to several classes by column prefix`() {
    jdbi.registerKotlinMapper(Author::class, "a_").registerKotlinMapper(Book::class, "b_")
    jdbi.transaction { handle ->
      handle.execute("INSERT INTO jdbi_author (id, name) VALUES (?, ?)", 1, "Ann")
      handle.execute("INSERT INTO jdbi_book (id, author_id, title) VALUES (?, ?, ?), (?, ?, ?)", 10, 1, "One", 11, 1, "Two")
    }

    val rows = jdbi.withHandle<List<Triple<Author?, Book?, String>>> { handle ->
      handle.createQuery(
          "SELECT a.id a_id, a.name a_name, b.id b_id, b.title b_title " +
              "FROM jdbi_author a JOIN jdbi_book b ON b.author_id = a.id ORDER BY b.id",
      ).reduceRows(mutableListOf<Triple<Author?, Book?, String>>()) { acc, row ->
        acc.apply { add(Triple(row.getRow<Author>(), row.getRow<Book>(), row.getColumn<String>("b_title"))) }
      }
    }

    val ann = Author(1, "Ann")
    assertEquals(listOf(Triple(ann, Book(10, "One"), "One"), Triple(ann, Book(11, "Two"), "Two")), rows)
  }
}
