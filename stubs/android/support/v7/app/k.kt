// Stand-in for the handler type that VW's override handlers and page listeners are held as,
// which no registry here serves: only the member that VW calls.
package android.support.v7.app

interface k {
    fun a(): Boolean
}
