/*
 * Stand-in for the UV sensor vendor's native libraries (libuv and libMxmUVSensor-jni), which
 * can't be had. The build compiles this file into both class path resources that
 * SsensorExtension.initialize copies out and loads; no Java code calls into them.
 */
int uvsensor_stand_in(void)
{
    return 1;
}
