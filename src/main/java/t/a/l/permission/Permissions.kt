/*
 * Collects Android's dangerous permission names in one object, first as compile-time constants and
 * then as read-only properties whose getters return those same strings. The constants are grouped
 * by permission area such as calendar, contacts, location, phone, SMS and storage. The 24
 * properties are listed alphabetically by constant name. The internal Preloader class reads all 24
 * properties in its init block. No state changes anywhere, because every value is a fixed platform
 * string, so a constant and its property always agree.
 */
package t.a.l.permission

import android.Manifest

object Permissions {

  /**
   * Because each value is const, it can appear in annotations and when branches, where a property
   * getter cannot.
   */
  const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
  const val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
  
  const val CAMERA = Manifest.permission.CAMERA
  
  const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
  const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
  const val GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS
  
  /**
   * Fine grants precise position; coarse grants only approximate position.
   */
  const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
  const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
  
  const val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
  
  const val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
  const val CALL_PHONE = Manifest.permission.CALL_PHONE
  const val READ_CALL_LOG = Manifest.permission.READ_CALL_LOG
  const val WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG
  const val ADD_VOICEMAIL = Manifest.permission.ADD_VOICEMAIL
  const val USE_SIP = Manifest.permission.USE_SIP
  const val PROCESS_OUTGOING_CALLS = Manifest.permission.PROCESS_OUTGOING_CALLS
  
  const val BODY_SENSORS = Manifest.permission.BODY_SENSORS
  
  const val SEND_SMS = Manifest.permission.SEND_SMS
  const val RECEIVE_SMS = Manifest.permission.RECEIVE_SMS
  const val READ_SMS = Manifest.permission.READ_SMS
  const val RECEIVE_WAP_PUSH = Manifest.permission.RECEIVE_WAP_PUSH
  const val RECEIVE_MMS = Manifest.permission.RECEIVE_MMS
  
  const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
  const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE

  // Reads every permission getter once.
  internal class Preloader {
    /**
     * The reads follow the constant groups above, not the alphabetical getter order below, and a
     * getter added later needs its own line here for the preload to stay complete.
     */
    init {
      var p = readCalendar
      p = writeCalendar
      
      p = camera
      
      p = readContacts
      p = writeContacts
      p = getAccounts
      
      p = fineLocation
      p = coarseLocation
      
      p = recordAudio
      
      p = readPhoneState
      p = callPhone
      p = readCallLog
      p = writeCallLog
      p = addVoicemail
      p = useSip
      p = processOutgoingCalls
      
      p = bodySensors
      
      p = sendSms
      p = receiveSms
      p = readSms
      p = receiveWapPush
      p = receiveMms
      
      p = readExternalStorage
      p = writeExternalStorage
    }

  }
  
  /**
   * Each getter returns its constant on every call, with no caching or state, so reading one has
   * no side effect.
   */
  val coarseLocation: String get() = ACCESS_COARSE_LOCATION
  val fineLocation: String get() = ACCESS_FINE_LOCATION
  val addVoicemail: String get() = ADD_VOICEMAIL
  val bodySensors: String get() = BODY_SENSORS
  val callPhone: String get() = CALL_PHONE
  val camera: String get() = CAMERA
  val getAccounts: String get() = GET_ACCOUNTS
  val processOutgoingCalls: String get() = PROCESS_OUTGOING_CALLS
  val readCalendar: String get() = READ_CALENDAR
  val readCallLog: String get() = READ_CALL_LOG
  val readContacts: String get() = READ_CONTACTS
  val readExternalStorage: String get() = READ_EXTERNAL_STORAGE
  val readPhoneState: String get() = READ_PHONE_STATE
  val readSms: String get() = READ_SMS
  val receiveMms: String get() = RECEIVE_MMS
  val receiveSms: String get() = RECEIVE_SMS
  val receiveWapPush: String get() = RECEIVE_WAP_PUSH
  val recordAudio: String get() = RECORD_AUDIO
  val sendSms: String get() = SEND_SMS
  val useSip: String get() = USE_SIP
  val writeCalendar: String get() = WRITE_CALENDAR
  val writeCallLog: String get() = WRITE_CALL_LOG
  val writeContacts: String get() = WRITE_CONTACTS
  val writeExternalStorage: String get() = WRITE_EXTERNAL_STORAGE
}
