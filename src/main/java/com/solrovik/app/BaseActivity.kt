/*
 * Shared activity base that reads the database name at creation and checks whether the active
 * network uses Wi-Fi, cellular, Ethernet or VPN. When there is no such network, it can show a
 * blocking dialog whose only button relaunches the app. The check uses NetworkInfo below API 23
 * and NetworkCapabilities from 23 on.
 */
package com.solrovik.app

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    var dbName = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so dbName stays empty until a subclass has called super.onCreate.
        dbName = getString(R.string.db_name)
    }

    fun isConnected(): Boolean {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 23 there is no activeNetwork, so the NetworkInfo type stands in for the
        // transport.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            activeNetwork != null &&
                    (activeNetwork.isConnected &&
                            (activeNetwork.type == ConnectivityManager.TYPE_WIFI ||
                                    activeNetwork.type == ConnectivityManager.TYPE_MOBILE ||
                                    activeNetwork.type == ConnectivityManager.TYPE_ETHERNET ||
                                    activeNetwork.type == ConnectivityManager.TYPE_VPN))
        } else {
            val activeNetwork: Network? = connectivityManager.activeNetwork
            // Null capabilities make each check false through the elvis operator.
            activeNetwork != null &&
                    (connectivityManager.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false ||
                    connectivityManager.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false ||
                    connectivityManager.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false ||
                    connectivityManager.getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false)
        }
    }

    fun showConnectionError() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.check_connection)
            setMessage(R.string.connection_message)
            setPositiveButton(R.string.restart, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    restartApp(applicationContext)
                }
            })
            // Not cancelable, so back or an outside tap cannot dismiss it, and restart is the only
            // way out.
            setCancelable(false)
        }.show()
    }

    open fun restartApp(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed because the dialog passes the application context rather than an
        // activity. CLEAR_TASK drops the old back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // Ends the process right after the start request, so no in-memory state of this process
        // survives.
        Runtime.getRuntime().exit(0)
    }
}
