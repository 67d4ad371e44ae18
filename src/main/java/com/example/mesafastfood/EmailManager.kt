/*
 * Builds plain-text emails and sends them off the main thread. Each public function fixes a
 * Spanish subject and body and delegates to send, which reports the outcome as a (success,
 * message) pair instead of throwing. No state is kept between calls, so each send reads its
 * settings afresh and opens its own session.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log

import java.util.Properties

import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Envía los correos de la app por SMTP. El servidor lo nombran las propiedades
// mail.smtp.host y mail.smtp.port (por defecto localhost:25); el remitente, mail.from.
object EmailManager {

    /**
     * Runs on Dispatchers.IO because Transport.send blocks until the SMTP exchange ends.
     */
    private suspend fun send(to: String, subject: String, body: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // A blank address fails fast, before any connection is attempted.
        if (to.isBlank()) return@withContext Pair(false, "❌ Email vacío")
        try {
            val props = Properties().apply {
                put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"))
                put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"))
                // Both timeouts are in milliseconds, so connecting to or waiting on the server
                // gives up after ten seconds.
                put("mail.smtp.connectiontimeout", "10000")
                put("mail.smtp.timeout", "10000")
            }
            val message = MimeMessage(Session.getInstance(props)).apply {
                setFrom(InternetAddress(System.getProperty("mail.from", "no-reply@mesafastfood.example")))
                // InternetAddress.parse accepts a comma-separated list, so one call can reach
                // several recipients; bad syntax throws and lands in the catch.
                setRecipients(Message.RecipientType.TO, InternetAddress.parse(to))
                // UTF-8 keeps accents and emoji in the subject and body intact.
                setSubject(subject, "UTF-8")
                setText(body, "UTF-8")
            }
            Transport.send(message)
            Log.d("EmailManager", "✅ Email enviado a $to: $subject")
            Pair(true, "✅ Email enviado")
        } catch (e: Exception) {
            // Every failure, whatever its cause, becomes a false result carrying the exception
            // message.
            Log.e("EmailManager", "❌ Error enviando email a $to: ${e.message}")
            Pair(false, "Error enviando email: ${e.message}")
        }
    }

    suspend fun sendVerificationCode(context: Context, email: String, code: String) =
        send(email, "MesaFastFood - Código de verificación", "Tu código de verificación es: $code\n\nEl código vence en 10 minutos.")

    suspend fun sendRecoveryCode(context: Context, email: String, code: String) =
        send(email, "MesaFastFood - Recuperación de contraseña", "Tu código de recuperación es: $code\n\nEl código vence en 10 minutos.")

    suspend fun sendTwoFactorEnabledConfirmation(context: Context, email: String) =
        send(email, "MesaFastFood - Verificación en dos pasos activada", "La verificación en dos pasos quedó activada en tu cuenta.")

    suspend fun sendTwoFactorDisabledConfirmation(context: Context, email: String) =
        send(email, "MesaFastFood - Verificación en dos pasos desactivada", "La verificación en dos pasos quedó desactivada en tu cuenta.")

    suspend fun sendEmailCambioEstado(context: Context, email: String, idPedido: Int, estado: String, destinatario: String) =
        send(email, "MesaFastFood - Pedido #$idPedido: $estado", "Hola $destinatario, el pedido #$idPedido ahora está: $estado.")

    /**
     * The caller supplies the subject and text verbatim.
     */
    suspend fun sendEmailLlamadoMesero(context: Context, correo: String, titulo: String, mensaje: String) =
        send(correo, titulo, mensaje)
}
