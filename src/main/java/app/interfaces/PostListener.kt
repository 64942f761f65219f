package app.interfaces

typealias PostListener = listeners.OnPostListener
