/*
 * Kotlin extensions over Jdbi that adapt lambdas to HandleCallback for transactions, plain handles
 * and attached DAOs, use reified types for row and column reads, and build a configured Jdbi from
 * a DataSource.
 */
package org.elverel.lib.jdbi

import javax.sql.DataSource

import kotlin.reflect.KClass

import org.jdbi.v3.core.Handle
import org.jdbi.v3.core.HandleCallback
import org.jdbi.v3.core.Jdbi
import org.jdbi.v3.core.config.Configurable
import org.jdbi.v3.core.kotlin.KotlinMapper
import org.jdbi.v3.core.result.RowView

inline fun <R> Jdbi.transaction(crossinline body: (Handle) -> R): R =
    this.inTransaction(HandleCallback { body(it) })

/**
 * runCatching turns any throwable from body or the commit into a failed Result rather than
 * rethrowing it.
 */
inline fun <R> Jdbi.transactionCatching(crossinline body: (Handle) -> R): Result<R> =
    kotlin.runCatching {
      this.transaction(body)
    }

inline fun <reified T : Any, R> Jdbi.withDAO(crossinline block: (T) -> R): R =
    this.inTransaction(HandleCallback { handle ->
      val dao = handle.attach(T::class.java)
      block(dao)
    })

inline fun <R> Jdbi.withHandle(crossinline block: (Handle) -> R): R =
    this.withHandle(HandleCallback { block(it) })

fun buildJdbi(dataSource: DataSource, apply: Jdbi.() -> Unit): Jdbi =
    Jdbi.create(dataSource).apply(apply)

inline fun <reified T : Any> RowView.getRow(): T? = this.getRow(T::class.java)

inline fun <reified T : Any> RowView.getColumn(column: String): T = this.getColumn(column, T::class.java)

fun <T, C : Any> Configurable<T>.registerKotlinMapper(
    clazz: KClass<C>,
    prefix: String,
): T = registerRowMapper(clazz.java, KotlinMapper(clazz, prefix))
