<?php
// Emails the ticked fields of the form that posts to this script.
_AERFIELDS_
$body = print_r($_POST, true);

_AERDEFS_

echo "Thank you, your details have been sent.";
?>
