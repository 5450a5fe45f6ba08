/*
 * Stand-in for the C++ runtime (stlport_shared) that com.talnelix.SceneGraph loads ahead of the
 * AR engine. The engine stand-in needs nothing from it: this library is empty.
 */
