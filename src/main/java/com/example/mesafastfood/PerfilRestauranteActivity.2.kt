package com.example.mesafastfood

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PerfilRestauranteActivity : AppCompatActivity() {

    private lateinit var progressBar: android.widget.ProgressBar
    private lateinit var textEstado: android.widget.TextView
    private var toggleSwitch: android.widget.Switch? = null

    // Helper para log de error (status)
    private fun logError(msg: String) {
        // Logging always happens, even when the toast is throttled.
        showThrottledToast(msg, Toast.LENGTH_LONG)
        Log.e("PerfilRestauranteActivity", msg)
    }

    // Helper para log info (status)
    private fun logInfo(msg: String) {
        showThrottledToast(msg, Toast.LENGTH_SHORT)
        Log.i("PerfilRestauranteActivity", msg)
    }
    private var loadingDialog: AlertDialog? = null
    // Helper para mostrar un mensaje de carga (alertdialog global)
    private fun showLoadingDialog(message: String) {
        // Dialog work is posted to the UI thread, so this can be called from background
        // coroutines.
        runOnUiThread { showMessageDialog(this, message) }
    }
    private var userData: JSONObject? = null
    private var restaurantId: Int = 0
    private var lastAlertMillis: Long = 0
    private var hasCheckedOnce = false
    private lateinit var imagePicker: androidx.activity.result.ActivityResultLauncher<String>
    private var imageTarget: String = ""

    // Helper para mostrar/ocultar loading
    internal fun setLoading(loading: Boolean) {
        // GONE, not INVISIBLE, so the bar frees its layout space. When loading ends, textEstado
        // keeps "Cargando..." until a caller replaces it.
        progressBar.visibility = if (loading) android.view.View.VISIBLE else android.view.View.GONE
        if (loading) {
            textEstado.text = "🔄 Cargando..."
        }
    }

    // Cargar imagen desde Base64
    internal fun loadBase64Image(imageView: ImageView, base64String: String) {
        try {
            // Invalid Base64 throws here. Bytes that are not an image make decodeByteArray return
            // null, so the size log below throws too. Both cases end in the catch, which shows the
            // gallery placeholder.
            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
            val bitmap = android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            imageView.setImageBitmap(bitmap)
            Log.d("PerfilRestauranteActivity", "✅ Imagen cargada desde Base64: ${bitmap.width}x${bitmap.height}")
        } catch (e: Exception) {
            Log.e("PerfilRestauranteActivity", "Error cargando imagen desde Base64: ${e.message}")
            imageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }

    companion object {
        fun callRestaurant(restaurant: Restaurante, activity: PerfilRestauranteActivity, btnCallRestaurant: View) {
            Log.d("PerfilRestauranteActivity", "📞 Intentando llamar a: ${restaurant.telefono}")
            val intent = Intent(Intent.ACTION_DIAL).apply {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call, so no call permission is needed.
                data = Uri.parse("tel:${restaurant.telefono}")
            }
            activity.startActivity(intent)
        }

        fun loadConfiguration(activity: PerfilRestauranteActivity, btnLoadConfig: View) {
            activity.showLoadingDialog("Cargando configuración...")
            activity.showDeliveryConfiguration()
        }

        fun loadPaymentModes(activity: PerfilRestauranteActivity, btnLoadPaymentModes: View) {
            activity.showLoadingDialog("Cargando modos de pago...")
            activity.mostrarDialogModosPago()
        }

        fun openEmployeeOrders(activity: PerfilRestauranteActivity, btnEmployeeOrders: View) {
            val intent = Intent(activity, PedidosEmpleadoActivity::class.java)
            // restaurantId is 0 when it was never assigned.
            intent.putExtra("restaurante_id", activity.restaurantId)
            // If userData is null, a null String extra is sent rather than an empty string.
            intent.putExtra("user_data", activity.userData?.toString())
            activity.startActivity(intent)
        }

        fun confirmRemoveAction(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) = activity.openPaymentActivity()
        fun reloadAllSections(activity: PerfilRestauranteActivity) {
            activity.addContabilidadButton()
            activity.agregarBotonGestionDomiciliarios()
            activity.addEmployeeOrdersButton()
            activity.addPaymentMethodsButton()
            activity.agregarBotonGestionMenus()
            activity.agregarBotonEstadisticasDistribuciones()
        }

        fun refreshData(activity: PerfilRestauranteActivity, btnRefreshData: View) {
            activity.verificarPagosRegistradosEnBD()
        }


        fun cancelRemoveAction(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) = activity.openPaymentActivity()

        /**
         * The free mode is activated with this amount before the dialog closes.
         */
        fun confirmDecimalValue(activity: PerfilRestauranteActivity, monto: Double, dialog: DialogInterface, which: Int) {
            activity.activateFreeMode(monto)
            dialog.dismiss()
        }

        fun showMessageDialog(activity: PerfilRestauranteActivity, message: String) {
            // One dialog is built per activity and reused. The builder's message only applies on
            // first creation, so the message is set again below on every call.
            if (activity.loadingDialog == null) {
                activity.loadingDialog = AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .create()
            }
            // Not cancelable, so it stays on screen until code dismisses it, even when Back is
            // pressed.
            activity.loadingDialog?.setMessage(message)
            activity.loadingDialog?.show()
        }

        fun dismissWithoutFlag(activity: PerfilRestauranteActivity, dialog: DialogInterface, which: Int) {
            activity.mostrarDialogoPagoPremium(false, 0.0)
            dialog.dismiss()
        }
        fun styleDialogGold(dialog: androidx.appcompat.app.AlertDialog, companion: DialogInterface) {
            dialog.findViewById<TextView>(android.R.id.title)?.setTextColor(Color.YELLOW)
            dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.GREEN)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.parseColor("#FFD700"))
        }

        fun onImageDialogYes(activity: PerfilRestauranteActivity, it: View, dialog: DialogInterface, which: Int) {
            activity.saveMenusAndLogoFromView(it)
            dialog.dismiss()
        }

        fun onImageDialogNo(activity: PerfilRestauranteActivity, it: View, dialog: DialogInterface, which: Int) {
            activity.savePaymentMethods(it)
            dialog.dismiss()
        }

        fun pickLogoImage(activity: PerfilRestauranteActivity, ivLogoRestaurante: View) {
            // imageTarget must be set before launch, because the picker result tells nothing about
            // which slot asked for it.
            activity.imageTarget = "logo"
            activity.imagePicker.launch("image/*")
        }

        fun styleDialogWhite(dialog: androidx.appcompat.app.AlertDialog, companion: DialogInterface) {
            dialog.findViewById<TextView>(android.R.id.title)?.setTextColor(Color.YELLOW)
            dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.WHITE)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(Color.WHITE)
        }

        fun onActionClick(activity: PerfilRestauranteActivity, btnGuardarQr: View) {
            activity.seleccionarImagenQr()
        }

        fun pickMenuDiaImage(activity: PerfilRestauranteActivity, ivMenuDiaRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Menú Día")
            // "dia" selects the daily menu slot for the picked image.
            activity.imageTarget = "dia"
            activity.imagePicker.launch("image/*")
        }
        fun pickMenuEstandarImage(activity: PerfilRestauranteActivity, ivMenuEstandarRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Menú Estándar")
            // "estandar" selects the standard menu slot.
            activity.imageTarget = "estandar"
            activity.imagePicker.launch("image/*")
        }
        fun pickLogoImageWithLog(activity: PerfilRestauranteActivity, ivLogoRestaurante: View) {
            Log.d("PerfilRestauranteActivity", "📷 Click en Seleccionar Logo")
            // Same as pickLogoImage, plus a log line.
            activity.imageTarget = "logo"
            activity.imagePicker.launch("image/*")
        }
        /**
         * The index follows the order of the dialog's items. Indexes out of range do nothing.
         */
        fun onOptionSelected(activity: PerfilRestauranteActivity, dialog: android.content.DialogInterface, which: Int) = when (which) {
            0 -> activity.openPaymentActivity()
            1 -> activity.redirigirAPagoPropinas()
            2 -> activity.showFullPaymentStatus()
            3 -> activity.showPaymentMethodsDialog()
            else -> {}
        }

        fun showToast(activity: PerfilRestauranteActivity, message: String, duration: Int, alertMillis: Long, hasChecked: Boolean) {
            Toast.makeText(activity, message, duration).show()
            // The time is stored even when hasChecked is false.
            activity.lastAlertMillis = alertMillis
            // hasCheckedOnce is only ever set to true here, never reset.
            if (hasChecked) activity.hasCheckedOnce = true
        }

        fun onPaymentModeUpdated(activity: PerfilRestauranteActivity, nombreModelo: String, success: Boolean, mensaje: String) {
            if (success) {
                // On success the reload is launched as a new coroutine and switched to the main
                // dispatcher, so it runs after this call returns. On failure it runs right away,
                // after the toast.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        activity.loadNewModelInfo()
                    }
                }
            } else {
                Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show()
                activity.loadNewModelInfo()
            }
        }
    }

    // Lee activacion_iva del restaurante; false si no hay conexión, no existe o falla la consulta
    private suspend fun fetchIvaActivation(idRestaurante: Int): Boolean {
        // All JDBC work runs on the IO dispatcher. Every failure path returns false, so callers
        // cannot tell "IVA off" apart from "could not read".
        return withContext(Dispatchers.IO) {
            var connection: Connection? = null
            var statement: PreparedStatement? = null
            var resultSet: ResultSet? = null

            try {
                connection = DatabaseConnection.getConnection(this@PerfilRestauranteActivity)
                if (connection == null) {
                    Log.e("PerfilRestauranteActivity", "❌ No se pudo obtener conexión a la BD")
                    return@withContext false
                }

                val query = "SELECT activacion_iva FROM restaurantes WHERE id_restaurante = ?"
                statement = connection.prepareStatement(query)
                statement?.setInt(1, idRestaurante)
                resultSet = statement?.executeQuery()

                if (resultSet?.next() == true) {
                    // Any value other than 1 counts as off, including 0 and SQL NULL, which getInt
                    // returns as 0.
                    val activacionIva = resultSet.getInt("activacion_iva") // ← Int, no Boolean
                    Log.d("PerfilRestauranteActivity", "🔍 Valor activacion_iva desde BD: $activacionIva")
                    return@withContext activacionIva == 1
                } else {
                    Log.w("PerfilRestauranteActivity", "⚠️ No se encontró el restaurante con ID: $idRestaurante")
                    return@withContext false
                }

            } catch (e: Exception) {
                Log.e("PerfilRestauranteActivity", "❌ Error leyendo activacion_iva desde BD: ${e.message}")
                return@withContext false
            } finally {
                // Closes in reverse order of opening. Each close is null-checked because a failure
                // can happen before any of them was assigned.
                try {
                    resultSet?.close()
                    statement?.close()
                    connection?.close()
                } catch (e: SQLException) {
                    Log.e("PerfilRestauranteActivity", "Error cerrando recursos: ${e.message}")
                }
            }
        }
    }

}
