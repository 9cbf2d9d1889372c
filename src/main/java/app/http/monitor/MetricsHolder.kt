/*
 * Declares a holder class and a nested Builder, both with no members.
 */
package app.http.monitor

class MetricsHolder {

    class Builder {
    }
}
