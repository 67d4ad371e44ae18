/*
 * Uploads a restaurant's PDF menu to a remote PHP endpoint and keeps its URL in the restaurantes
 * table. uploadPDF reads the file from a content Uri, posts it as multipart form data and turns
 * the JSON reply into an UploadResult. The caller then stores the returned URL with
 * actualizarMenuPDFEnRestaurante, and obtenerMenuPDFActual reads it back. Network work uses one
 * lazily built OkHttpClient, and database work takes a connection from DatabaseConnection and
 * releases it in finally.
 */
package com.example.mesafastfood

import android.content.Context
import android.net.Uri
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sube el menú en PDF al servidor de menús y guarda su URL en restaurantes.menu_pdf_url.
 */
class PDFUploadManager(private val context: Context) {

    companion object {
        private const val TAG = "PDFUploadManager"
        /**
         * testServerConnection also probes this endpoint with a HEAD request.
         */
        private const val UPLOAD_URL = "https://menu-server.example/api/upload_menu_pdf.php"
    }

    data class UploadResult(
        val success: Boolean,
        val url: String? = null,
        val message: String? = null,
        val error: String? = null
    ) {
        /**
         * Another name for url; it is null whenever the upload failed.
         */
        val fileUrl: String? get() = url
    }

    /**
     * The client is built on first use, with longer read and write timeouts than connect timeout
     * to allow for slow transfers of large files.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * POST multipart/form-data con restaurante_id y el archivo en el campo pdf.
     * Respuesta esperada: {"success": true, "url": "...", "message": "..."}.
     */
    suspend fun uploadPDF(restauranteId: Int, pdfUri: Uri, fileName: String): UploadResult = withContext(Dispatchers.IO) {
        try {
            // Reads the whole file into memory; a null stream from the resolver returns a failure
            // without making a request.
            val bytes = context.contentResolver.openInputStream(pdfUri)?.use { it.readBytes() }
                ?: return@withContext UploadResult(false, error = "No se pudo leer el archivo")
            Log.d(TAG, "📤 Subiendo $fileName (${bytes.size} bytes) para restaurante $restauranteId")

            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("restaurante_id", restauranteId.toString())
                .addFormDataPart("pdf", fileName, bytes.toRequestBody("application/pdf".toMediaType()))
                .build()

            val request = Request.Builder()
                .url(UPLOAD_URL)
                .post(body)
                .build()

            // The blocking execute is allowed because the block runs on the IO dispatcher; use
            // closes the response afterwards.
            client.newCall(request).execute().use { response ->
                val texto = response.body?.string().orEmpty()
                Log.d(TAG, "📡 Respuesta ${response.code}: $texto")

                // The HTTP status decides nothing by itself: a reply that is not JSON fails and
                // reports the code, and otherwise only the success field counts.
                val json = try { JSONObject(texto) } catch (e: Exception) { null }
                    ?: return@withContext UploadResult(false, error = "Respuesta inválida del servidor (${response.code})")

                // optString gives "" for a missing key, and ifEmpty turns that into null.
                val mensaje = json.optString("message").ifEmpty { null }
                val url = json.optString("url").ifEmpty { null }
                if (json.optBoolean("success", false)) {
                    UploadResult(true, url = url, message = mensaje)
                } else {
                    // Falls back to the message as error, so a reply with only {"success": false,
                    // "message": "x"} reports "x".
                    UploadResult(false, message = mensaje, error = json.optString("error").ifEmpty { null } ?: mensaje)
                }
            }
        } catch (e: Exception) {
            // Any exception, including network timeouts and resolver errors, becomes a failed
            // UploadResult instead of propagating.
            Log.e(TAG, "❌ Error subiendo PDF: ${e.message}")
            UploadResult(false, error = e.message ?: e.toString())
        }
    }

    suspend fun actualizarMenuPDFEnRestaurante(restauranteId: Int, url: String): Boolean = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        try {
            connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e(TAG, "❌ Sin conexión para guardar la URL del menú")
                return@withContext false
            }

            statement = connection.prepareStatement(
                "UPDATE restaurantes SET menu_pdf_url = ?, actualizado_en = NOW() WHERE id_restaurante = ?"
            )
            statement.setString(1, url)
            statement.setInt(2, restauranteId)
            val filas = statement.executeUpdate()
            Log.d(TAG, "💾 menu_pdf_url actualizado (filas: $filas)")
            // Zero rows updated, for example an unknown id_restaurante, returns false just like an
            // error.
            filas > 0
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error guardando menu_pdf_url: ${e.message}")
            false
        } finally {
            statement?.close()
            // The connection goes back through releaseConnection instead of being closed here.
            connection?.let { DatabaseConnection.releaseConnection(it) }
        }
    }

    suspend fun obtenerMenuPDFActual(restauranteId: Int): String? = withContext(Dispatchers.IO) {
        var connection: Connection? = null
        var statement: PreparedStatement? = null
        var resultSet: ResultSet? = null
        try {
            connection = DatabaseConnection.getConnection(context) ?: return@withContext null

            statement = connection.prepareStatement("SELECT menu_pdf_url FROM restaurantes WHERE id_restaurante = ?")
            statement.setInt(1, restauranteId)
            resultSet = statement.executeQuery()

            // Gives null both when there is no row and when the column holds NULL.
            if (resultSet.next()) resultSet.getString("menu_pdf_url") else null
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error obteniendo menu_pdf_url: ${e.message}")
            null
        } finally {
            resultSet?.close()
            statement?.close()
            connection?.let { DatabaseConnection.releaseConnection(it) }
        }
    }

    // Sólo registra en el log si el servidor de subida responde
    fun testServerConnection() {
        // Runs in its own scope that nothing cancels; the only outcome is a log line.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = Request.Builder().url(UPLOAD_URL).head().build()
                client.newCall(request).execute().use { response ->
                    Log.d(TAG, "📡 Servidor de PDF responde: ${response.code}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Servidor de PDF no accesible: ${e.message}")
            }
        }
    }
}
