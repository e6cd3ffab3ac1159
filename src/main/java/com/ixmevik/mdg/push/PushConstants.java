package com.ixmevik.mdg.push;

/**
 * Constants of the push classes; the shared logger PLOGGER comes from PushLogging.
 */
interface PushConstants extends PushLogging
{
}
